/*
 * Type and name string pair read from JSON; both may be null.
 */
package live.kuaidian.tv.model.like;

import com.alibaba.fastjson.annotation.JSONField;

public final class Label {
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "name")
    public String name;
}
