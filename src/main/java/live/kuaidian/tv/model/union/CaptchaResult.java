/*
 * JSON model of a captcha response: a success flag and an image captcha path string.
 */
package live.kuaidian.tv.model.union;

import com.alibaba.fastjson.annotation.JSONField;

public class CaptchaResult {

    @JSONField(name = "image_captcha_path")
    public String imageCaptchaPath;

    @JSONField(name = "success")
    public boolean success;
}
