/*
 * Maps one staff entry's user_uuid and role_desc JSON keys onto public fields.
 */
package live.kuaidian.tv.model.collection.staff;

import com.alibaba.fastjson.annotation.JSONField;

public final class StaffMember {

    @JSONField(name = "user_uuid")
    public String userUuid;

    @JSONField(name = "role_desc")
    public String roleDesc;

}
