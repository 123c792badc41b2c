/*
 * Wraps a loaded feed ad from either a TT or a GDT SDK together with its lucky-board info, size
 * and session id. The base derives orientation and a tracking JSON from those shared fields, and
 * each subclass holds its SDK object and a title with a fallback. As a lifecycle observer,
 * ON_DESTROY runs the subclass destroy that releases the SDK ad, and the GDT variant also resumes
 * its ad on ON_RESUME.
 */
package live.kuaidian.tv.model.ad

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.lang.ref.WeakReference

sealed class FeedAdComposite(
    adCodeId: String? = null,
    adPlace: String,
    private val luckyBoard: LuckyAdInfo,
    val adWidth: Int,
    val adHeight: Int,
    private val sessionUuid: Int
) : LifecycleObserver {

    val commonLuckyBoard: LuckyAdInfo
        get() = luckyBoard
    /**
     * Equal sides count as landscape, so 640x640 yields "landscape" and 360x640 yields "portrait".
     */
    val renderMode: String
        get() = if (adWidth >= adHeight) "landscape" else "portrait"
    /**
     * Built once on first access: a non-empty track string is parsed as JSON, then ad_session_uuid
     * is written last and overrides any same key, e.g. track {"a":1} with session 7 gives
     * {"a":1,"ad_session_uuid":7}.
     */
    val trackMap: JSONObject by lazy {
        JSONObject().also { obj ->
            commonLuckyBoard.track.takeIf { !it.isNullOrEmpty() }
                ?.let { obj.putAll(JSONObject.parseObject(it)) }
            obj["ad_session_uuid"] = sessionUuid
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun destroy() {}

    data class FeedTTAdComposite(
        val ttFeedAd: TTFeedAd,
        val adCodeId: String,
        val adPlace: String,
        val luckyBoard: LuckyAdInfo,
        private val width: Int,
        private val height: Int,
        private val sessionUuid: Int
    ) : FeedAdComposite(adCodeId, adPlace, luckyBoard, width, height, sessionUuid) {

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun destroy() {
            ttFeedAd.destroy()
        }

        val title: String
            get() = ttFeedAd.title.orThirdPartyAdTitle()
    }

    data class FeedGdtAdComposite(
        val gdtAdData: NativeUnifiedADData,
        val adCodeId: String,
        val adPlace: String,
        val luckyBoard: LuckyAdInfo,
        private val width: Int,
        private val height: Int,
        private val sessionUuid: Int,
        private val activityReference: WeakReference<Activity>?
    ) : FeedAdComposite(adCodeId, adPlace, luckyBoard, width, height, sessionUuid) {

        /**
         * Read once at construction, so this is null if the reference had already been cleared by
         * then.
         */
        val activity: Activity? = activityReference?.get()

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun resume() {
            gdtAdData.resume()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun destroy() {
            gdtAdData.destroy()
        }

        val title: String
            get() = gdtAdData.title.orThirdPartyAdTitle()
    }

    companion object AdTitles {
        // Falls back to a generic "third-party ad" title when the ad has none.
        fun String?.orThirdPartyAdTitle(): String {
            return this.takeIf { !it.isNullOrEmpty() } ?: "第三方广告"
        }
    }
}
