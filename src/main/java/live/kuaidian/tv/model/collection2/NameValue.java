/*
 * Plain name and value string pair, the element type of a role's attributes.
 */
package live.kuaidian.tv.model.collection2;

import com.alibaba.fastjson.annotation.JSONField;

public final class NameValue {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "value")
    public String value;
}
