/*
 * JSON model of contact details: an invite code, a mobile number, and qq and weixin strings. Any
 * key that is absent stays null.
 */
package live.kuaidian.tv.model.union;

import com.alibaba.fastjson.annotation.JSONField;

public class ContactBinding {

    @JSONField(name = "invite_code")
    public String inviteCode;

    @JSONField(name = "mobile")
    public String mobile;

    @JSONField(name = "qq")
    public String qq;

    @JSONField(name = "weixin")
    public String weixin;
}
