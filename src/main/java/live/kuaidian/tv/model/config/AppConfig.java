/*
 * Maps the app configuration from JSON: version codes for stable and release-candidate builds, a
 * download link template, image URL templates, and feature and ad flags. It also fills the
 * download template's placeholders to build either download link from the same template.
 */
package live.kuaidian.tv.model.config;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import li.etc.skycommons.os.DeviceInfo;
import live.kuaidian.tv.config.ApiUrls_Config;
import live.kuaidian.tv.model.ad.LuckyAdInfo;

public class AppConfig {

    /**
     * Matches any of the three brace placeholders; createApkUrl tells them apart only by the order
     * they appear, not by which name matched.
     */
    @JSONField(serialize = false, deserialize = false)
    private static final Pattern API_URL_PATTERN = Pattern.compile("\\{CHANNEL\\}|\\{VERSION\\}|\\{ABI\\}");

    @JSONField(name = "latest_version_code")
    public int latestVersionCode;

    @JSONField(name = "least_version_code")
    public int leastVersionCode;

    @JSONField(name = "rc_version_code")
    public int rcVersionCode;

    @JSONField(name = "in_rc_channel")
    public boolean inRcChannel;

    @JSONField(name = "unicorn_extra")
    public String unicornExtra;

    @JSONField(name = "apk_url")
    public String apkUrl = "https://www.vendor.example/d/android?c={CHANNEL}&v={VERSION}&abi={ABI}";

    /**
     * The default holds one template, chosen by whether ApiUrls_Config.apiDomain equals a fixed
     * host; each choice has {uuid}, {width} and {format} to fill in.
     */
    @JSONField(name = "image_url_pattern")
    public List<String> imageUrlPattern = Collections.singletonList("api.vendor.example".equals(ApiUrls_Config.apiDomain) ?
            "https://img.vendor.example/{uuid}?x-oss-process=image/resize,w_{width}/format,{format}" :
            "https://image-beta.vendor.example/{uuid}?x-oss-process=image/resize,w_{width}/format,{format}");

    @JSONField(name = "safe_mode")
    public boolean safeMode = false;

    @JSONField(name = "ad_safe_mode")
    public boolean adSafeMode = true;

    @JSONField(name = "features")
    public List<String> features = Collections.emptyList();

    @JSONField(name = "ad_splash_third_party")
    public LuckyAdInfo adSplashThirdParty;

    @JSONField(name = "ad_splash_luckyboard_hidden_os")
    public List<String> adSplashLuckyBoardHiddenOs = Collections.emptyList();

    @JSONField(serialize = false, deserialize = false)
    private static String createApkUrl(String urlPattern, int version) {
        // A null or empty template yields null, so callers of both create methods must handle a
        // missing link.
        if (TextUtils.isEmpty(urlPattern)) {
            return null;
        }

        Matcher matcher = API_URL_PATTERN.matcher(urlPattern);
        StringBuffer sb = new StringBuffer();
        int index = 0;
        // 按出现顺序依次替换渠道、版本号和 ABI
        while (matcher.find()) {
            // Traced on the default template with version 120 on a 64-bit device, the first match
            // becomes "1", the second "120" and the third "64", giving c=1&v=120&abi=64. A fourth
            // or later match is never replaced and is carried through unchanged by appendTail.
            if (index == 0) {
                matcher.appendReplacement(sb, "1");
            } else if (index == 1) {
                matcher.appendReplacement(sb, String.valueOf(version));
            } else if (index == 2) {
                matcher.appendReplacement(sb, DeviceInfo.isSupport64Abi() ? "64" : "32");
            }

            index++;
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    @JSONField(serialize = false, deserialize = false)
    public String createStableApkUrl() {
        // Uses latestVersionCode; createRcApkUrl differs only in passing rcVersionCode into the
        // same template.
        return createApkUrl(apkUrl, latestVersionCode);
    }

    @JSONField(serialize = false, deserialize = false)
    public String createRcApkUrl() {
        return createApkUrl(apkUrl, rcVersionCode);
    }

}
