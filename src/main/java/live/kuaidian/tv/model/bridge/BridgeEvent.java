/*
 * Holds one named event with its properties kept as a raw string, bound to the same-named JSON
 * keys by fastjson.
 */
package live.kuaidian.tv.model.bridge;

import com.alibaba.fastjson.annotation.JSONField;

public class BridgeEvent {

    /**
     * 事件名字
     */
    @JSONField(name = "event")
    public String event;

    /**
     * 事件的属性
     */
    @JSONField(name = "properties")
    public String properties;

}
