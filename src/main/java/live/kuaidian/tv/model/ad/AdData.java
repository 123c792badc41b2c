/*
 * JSON model of one ad's payload: an id and a render type. fastjson maps each field from the
 * snake_case key named in its @JSONField.
 */
package live.kuaidian.tv.model.ad;

import com.alibaba.fastjson.annotation.JSONField;

public final class AdData {

    public static String SPLASH_EXPRESS_TYPE = "splash_express";

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "render_type")
    public String renderType;

}
