/*
 * Adds a settings object to the account fields; it defaults to a new UserSettings, so it is not
 * null when the key is absent.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

public class UserAccountDetail extends UserAccount {
    @JSONField(name = "settings")
    public UserSettings settingInfo = new UserSettings();
}
