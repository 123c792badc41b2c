/*
 * Reports ad lifecycle events to UnicornTracker, with one nested object per ad SDK that differ in
 * event-name prefix and extra fields. Request, receive and error events build a fresh payload with
 * code_id and ad_session_uuid. Click and exposure events start from buildAdParams, add SDK fields,
 * then merge the caller's trackMap. Each function returns whatever track returns.
 */
package live.kuaidian.tv.tools.track

import com.alibaba.fastjson.JSONObject
import com.qq.e.ads.nativ.NativeUnifiedADData
import etc.unicorn.UnicornTracker

object AdTrack {

    /**
     * Base payload for click and exposure events; codeId or adPlace may be null and are put as
     * given.
     */
    @JvmStatic
    fun buildAdParams(codeId: String?, adPlace: String?): JSONObject = JSONObject().apply {
        put("code_id", codeId)
        put("ad_place", adPlace)
    }

    object TtAdTrack {

        @JvmStatic
        fun trackRequest(codeId: String, adSessionUuid: Int) = UnicornTracker.getInstance().track("TTAdRequest", JSONObject().apply {
            put("code_id", codeId)
            put("ad_session_uuid", adSessionUuid)
        })

        @JvmStatic
        fun trackReceive(codeId: String, adSessionUuid: Int) = UnicornTracker.getInstance().track("TTAdReceive", JSONObject().apply {
            put("code_id", codeId)
            put("ad_session_uuid", adSessionUuid)
        })

        /**
         * request_id from extraInfo becomes tt_request_id only if it is a non-empty String; a null
         * map, missing key, other type or empty string adds nothing. trackMap is merged last, so
         * its keys override code_id, ad_place and tt_request_id.
         */
        @JvmStatic
        fun trackClick(
            codeId: String,
            adPlace: String,
            trackMap: JSONObject,
            extraInfo: Map<String?, Any?>?
        ) = UnicornTracker.getInstance().track("TTAdClick", AdTrack.buildAdParams(codeId, adPlace).apply {
            (extraInfo?.get("request_id") as? String)?.takeIf { it.isNotEmpty() }?.let { put("tt_request_id", it) }
            putAll(trackMap)
        })

        /**
         * Same payload as trackClick under the TTAdExposure event.
         */
        @JvmStatic
        fun trackExposure(
            codeId: String,
            adPlace: String,
            trackMap: JSONObject,
            extraInfo: Map<String?, Any?>?
        ) = UnicornTracker.getInstance().track("TTAdExposure", AdTrack.buildAdParams(codeId, adPlace).apply {
            (extraInfo?.get("request_id") as? String)?.takeIf { it.isNotEmpty() }?.let { put("tt_request_id", it) }
            putAll(trackMap)
        })

        /**
         * Like trackRequest plus ad_error_message, which may be null.
         */
        @JvmStatic
        fun trackError(codeId: String, adSessionUuid: Int, errorMessage: String?) = UnicornTracker.getInstance().track("TTAdError", JSONObject().apply {
            put("code_id", codeId)
            put("ad_session_uuid", adSessionUuid)
            put("ad_error_message", errorMessage)
        })
    }

    object GdtAdTrack {

        @JvmStatic
        fun trackRequest(codeId: String, adSessionUuid: Int) = UnicornTracker.getInstance().track("GdtAdRequest", JSONObject().apply {
            put("code_id", codeId)
            put("ad_session_uuid", adSessionUuid)
        })

        @JvmStatic
        fun trackReceive(codeId: String, adSessionUuid: Int) = UnicornTracker.getInstance().track("GdtAdReceive", JSONObject().apply {
            put("code_id", codeId)
            put("ad_session_uuid", adSessionUuid)
        })

        /**
         * adData's image URL, title and description are added only when adData is non-null;
         * trackMap is merged afterwards and wins on any shared key.
         */
        @JvmStatic
        fun trackClick(
            codeId: String,
            adPlace: String,
            trackMap: JSONObject,
            adData: NativeUnifiedADData?
        ) = UnicornTracker.getInstance().track("GdtAdClick", AdTrack.buildAdParams(codeId, adPlace).apply {
            adData?.run {
                put("ad_image_url", imgUrl)
                put("ad_title", title)
                put("ad_desc", desc)
            }
            putAll(trackMap)
        })

        /**
         * Same payload as GdtAdTrack.trackClick under the GdtAdExposure event.
         */
        @JvmStatic
        fun trackExposure(
            codeId: String,
            adPlace: String,
            trackMap: JSONObject,
            adData: NativeUnifiedADData?
        ) = UnicornTracker.getInstance().track("GdtAdExposure", AdTrack.buildAdParams(codeId, adPlace).apply {
            adData?.run {
                put("ad_image_url", imgUrl)
                put("ad_title", title)
                put("ad_desc", desc)
            }
            putAll(trackMap)
        })
    }
}
