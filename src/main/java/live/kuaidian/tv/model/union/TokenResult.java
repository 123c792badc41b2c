/*
 * JSON model of a response that carries a single token string.
 */
package live.kuaidian.tv.model.union;

import com.alibaba.fastjson.annotation.JSONField;

public class TokenResult {

    @JSONField(name = "token")
    public String token;
}
