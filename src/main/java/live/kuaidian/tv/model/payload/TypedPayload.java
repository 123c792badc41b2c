/*
 * Message envelope holding a type string and its data as a raw string, bound by fastjson.
 */
package live.kuaidian.tv.model.payload;

import com.alibaba.fastjson.annotation.JSONField;

public final class TypedPayload {

    /**
     * 消息类型
     */
    @JSONField(name = "type")
    public String type;

    /**
     * 数据
     */
    @JSONField(name = "data")
    public String data;

}
