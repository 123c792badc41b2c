/*
 * JSON model of a login response: the user profile, a ticket string, and a flag telling whether a
 * profile update is required.
 */
package live.kuaidian.tv.model.union;

import com.alibaba.fastjson.annotation.JSONField;

import live.kuaidian.tv.model.config2.UserProfile;

public class LoginResult {

    @JSONField(name = "profile_update_required")
    public boolean profileUpdateRequired;

    @JSONField(name = "ticket")
    public String ticket;

    @JSONField(name = "user")
    public UserProfile user;
}
