/*
 * Contract for analytics tracking: device id, location, shared properties, event and screen
 * tracking, timed events ended by name, and a server address.
 */
package etc.unicorn

import com.alibaba.fastjson.JSONObject
import li.etc.unicorn.tools.IUnicornScreenTrack

interface Tracker {
    fun initDeviceId()
    fun setLocation(latitude: Double, longitude: Double)
    fun addSuperProperties(superProperties: JSONObject)
    fun endEvent(eventName: String)

    /**
     * Callers going through this interface can omit the properties and the timer, which then
     * default to null.
     */
    fun track(
        eventName: String,
        properties: JSONObject? = null,
        eventTimer: EventTimer? = null
    )

    fun trackScreen(unicornScreen: IUnicornScreenTrack)

    fun getServerUrl(): String?
    fun setGreenMode(greenMode: Boolean)
}
