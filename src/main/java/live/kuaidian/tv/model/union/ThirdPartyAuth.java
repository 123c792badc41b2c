/*
 * JSON model of third-party identity values: client_id, openid and unionid, each kept as a plain
 * string.
 */
package live.kuaidian.tv.model.union;

import com.alibaba.fastjson.annotation.JSONField;

public class ThirdPartyAuth {

    @JSONField(name = "client_id")
    public String clientId;

    @JSONField(name = "openid")
    public String openId;

    @JSONField(name = "unionid")
    public String unionId;
}
