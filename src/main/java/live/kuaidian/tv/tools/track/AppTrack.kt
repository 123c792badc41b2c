/*
 * Sends app-level tracking data to the UnicornTracker singleton: it ends an AppInstall event and
 * registers channel, visitor uuid and an extra string as super properties through
 * addSuperProperties.
 */
package live.kuaidian.tv.tools.track

import com.alibaba.fastjson.JSONObject
import etc.unicorn.UnicornTracker
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.tools.AppUtils

object AppTrack {

    @JvmStatic
    fun reportAppInstall() {
        UnicornTracker.getInstance().endEvent("AppInstall")
    }

    /**
     * 预先插入预置属性：渠道和访客 uuid
     */
    @JvmStatic
    fun setVisitorProperties() {
        val channel = AppUtils.appFlavor
        val attrs = UserSession.instance.user
        // With no logged-in user the uuid falls back to an empty string, so the key is still sent.
        val uuid = attrs?.uuid ?: ""

        UnicornTracker.getInstance().addSuperProperties(JSONObject().apply {
            // The key starts with a literal dollar sign, escaped so Kotlin does not read it as a
            // string template.
            put("\$channel", channel)
            put("\$visitor_uuid", uuid)
        })
    }

    @JvmStatic
    fun reportUnicornExtra(extra: String?) {
        UnicornTracker.getInstance().addSuperProperties(JSONObject().apply {
            // A null extra is stored as an empty string rather than being dropped.
            put("\$unicorn_extra", extra ?: "")
        })
    }
}
