/*
 * Converts an OkHttp cookie to and from a small JSON object holding only name, value, domain and
 * expiry. Other attributes, such as path and secure, come back as the builder's defaults.
 */
package li.etc.skyhttpclient.cookie;

import android.text.TextUtils;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

public final class CookieSerializer {
    public static String toJson(Cookie cookie) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", cookie.name());
            obj.put("value", cookie.value());
            obj.put("domain", cookie.domain());
            obj.put("expiresAt", cookie.expiresAt());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure yields an empty string, which fromJson maps back to null.
            return "";
        }
    }

    public static Cookie fromJson(String json) {
        // Null or empty input, and JSON missing any of the four fields, produce null.
        if (TextUtils.isEmpty(json)) return null;

        Cookie.Builder builder = new Cookie.Builder();

        try {
            JSONObject obj = new JSONObject(json);
            builder.name(obj.getString("name"));
            builder.value(obj.getString("value"));
            builder.domain(obj.getString("domain"));
            builder.expiresAt(obj.getLong("expiresAt"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return builder.build();
    }
}
