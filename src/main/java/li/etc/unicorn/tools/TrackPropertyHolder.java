/*
 * The default methods mutate whatever getTrackProperties returns, so it must give the same live,
 * non-null object for additions to persist.
 */
package li.etc.unicorn.tools;

import com.alibaba.fastjson.JSONObject;

public interface TrackPropertyHolder {
    JSONObject getTrackProperties();

    default void addTrackProperty(String key, Object object) {
        getTrackProperties().put(key, object);
    }

    default void addTrackProperties(JSONObject jSONObject) {
        getTrackProperties().putAll(jSONObject);
    }
}
