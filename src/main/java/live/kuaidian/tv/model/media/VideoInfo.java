/*
 * Video from the server with a uuid, a duration and two play URLs, where getVideoPlayUrl chooses
 * which URL to play.
 */
package live.kuaidian.tv.model.media;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoInfo {

    @JSONField(name = "uuid")
    public String uuid;

    @JSONField(name = "duration")
    public long duration;

    @JSONField(name = "play_url")
    public String playUrl;

    @JSONField(name = "fallback_play_url")
    public String fallbackPlayUrl;

    /**
     * Kept out of JSON in both directions. Above API 22 it returns playUrl unless that is null or
     * empty, and otherwise fallbackPlayUrl; at API 22 and below it returns fallbackPlayUrl, so API
     * 21 with playUrl set still gets the fallback.
     */
    @JSONField(serialize = false, deserialize = false)
    public String getVideoPlayUrl() {
        if (Build.VERSION.SDK_INT > 22) {
            if (!TextUtils.isEmpty(playUrl)) {
                return playUrl;
            }
            return fallbackPlayUrl;
        } else {
            return fallbackPlayUrl;
        }
    }
}
