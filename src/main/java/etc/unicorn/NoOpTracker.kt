/*
 * A Tracker that ignores every call and reports no server address. UnicornTracker.getInstance
 * hands it out until UnicornTracker.obtain has created the real tracker.
 */
package etc.unicorn

import com.alibaba.fastjson.JSONObject
import li.etc.unicorn.tools.IUnicornScreenTrack

class NoOpTracker : Tracker {
    override fun initDeviceId() {
    }

    override fun setLocation(latitude: Double, longitude: Double) {
    }

    override fun addSuperProperties(superProperties: JSONObject) {
    }

    override fun endEvent(eventName: String) {
    }

    override fun track(eventName: String, properties: JSONObject?, eventTimer: EventTimer?) {

    }

    override fun trackScreen(unicornScreen: IUnicornScreenTrack) {
    }

    override fun getServerUrl(): String? {
        return null
    }

    override fun setGreenMode(greenMode: Boolean) {
    }
}
