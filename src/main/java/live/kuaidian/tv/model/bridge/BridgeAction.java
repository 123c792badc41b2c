/*
 * Carries one bridge call as parsed by fastjson: the id used to match it, the bridge name, and its
 * argument string.
 */
package live.kuaidian.tv.model.bridge;

import com.alibaba.fastjson.annotation.JSONField;

public class BridgeAction {

    /**
     * 唯一标识
     */
    @JSONField(name = "handlerId")
    public String handlerId;

    /**
     * bridge name
     */
    @JSONField(name = "name")
    public String name;

    /**
     * 执行bridgeMethod参数
     */
    @JSONField(name = "data")
    public String data;

}
