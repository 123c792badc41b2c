/*
 * Wraps one user profile read from the user key; it stays null when that key is absent.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

public class UserResponse {
    @JSONField(name = "user")
    public UserProfile user;
}
