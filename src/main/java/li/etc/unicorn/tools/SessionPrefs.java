/*
 * Keeps one lazily created, process-wide wrapper around the private "unicorn" SharedPreferences
 * file. Writes use apply(), so they are asynchronous, and reads return 0 or null when a key is
 * missing.
 */
package li.etc.unicorn.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {

    public final SharedPreferences prefs;

    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private volatile static SessionPrefs instance = null;

    private SessionPrefs(Context context) {
        this.prefs = context.getSharedPreferences("unicorn", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static SessionPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionPrefs.class) {
                if (instance == null) {
                    instance = new SessionPrefs(context);
                }
            }
        }
        return instance;
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getAppStartEventTimer() {
        return prefs.getLong("app_start_event_time", 0);
    }

    private long cachedPausedTime;

    public final void recordAppPausedTime() {
        prefs.edit().putLong("app_paused_time", System.currentTimeMillis()).apply();
    }

    public long getAppPausedTime() {
        // Re-read the stored value only when the cached one is older than 30 seconds
        if (System.currentTimeMillis() - cachedPausedTime > 30000) {
            // The cache holds the stored pause timestamp itself, so a pause recorded under 30
            // seconds ago keeps being served, while a stored 0 triggers a re-read on every call.
            cachedPausedTime = prefs.getLong("app_paused_time", 0);
        }
        return cachedPausedTime;
    }

    public String getAppEndJson() {
        return prefs.getString("app_end_json", null);
    }

    public void setAppEndJson(String value) {
        prefs.edit().putString("app_end_json", value).apply();
    }
}
