/*
 * Maps a role title and its StaffMember list from JSON; staffs stays empty when the key is absent.
 */
package live.kuaidian.tv.model.collection.staff;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public final class StaffRole {

    @JSONField(name = "role_title")
    public String roleTitle;

    @JSONField(name = "staffs")
    public List<StaffMember> staffs = Collections.emptyList();

}
