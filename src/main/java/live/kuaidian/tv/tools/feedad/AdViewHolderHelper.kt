/*
 * Remembers, per RecyclerView.ViewHolder, the GDT ad event listener bound last, so callbacks from
 * an ad the holder no longer shows are ignored. bindAdEvents builds a listener, records it as
 * current for the holder, then registers it on the ad data. Exposure and click events go to
 * AdTrack, and status changes refresh the download button text. The map is weak-keyed and its
 * accessors are synchronized.
 */
package live.kuaidian.tv.tools.feedad

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.tools.track.AdTrack
import java.util.WeakHashMap

class AdViewHolderHelper {
    /**
     * Weak keys keep this map from holding holders alive; each value is the latest listener bound
     * to that holder.
     */
    private val listenerMap = WeakHashMap<RecyclerView.ViewHolder, Any>()

    @Synchronized
    private fun putListener(viewHolder: RecyclerView.ViewHolder, currentListener: Any) {
        listenerMap.put(viewHolder, currentListener)
    }

    @Synchronized
    fun isListenerCurrent(viewHolder: RecyclerView.ViewHolder, currentListener: Any): Boolean {
        // The anonymous listener does not override equals, so only the exact object last stored
        // for the holder matches.
        return listenerMap[viewHolder] == currentListener
    }

    fun bindAdEvents(
        viewHolder: RecyclerView.ViewHolder,
        adCodeId: String,
        adPlace: String,
        trackMap: JSONObject,
        gdtAdData: NativeUnifiedADData,
        adDownloadButton: TextView
    ) {
        val listener = object : NativeADEventListener {
            // True once a later bindAdEvents call for the same holder has replaced this listener,
            // or once the entry is gone.
            private fun isStale() = isListenerCurrent(viewHolder, this).not()

            override fun onADError(adError: AdError) {}

            override fun onADExposed() {
                if (isStale()) return
                AdTrack.GdtAdTrack.trackExposure(adCodeId, adPlace, trackMap, gdtAdData)
            }

            override fun onADClicked() {
                if (isStale()) return
                AdTrack.GdtAdTrack.trackClick(adCodeId, adPlace, trackMap, gdtAdData)
            }

            override fun onADStatusChanged() {
                if (isStale()) return
                updateDownloadButton(adDownloadButton, gdtAdData)
            }
        }
        // Stored before registering with the ad, so any callback the ad fires already finds this
        // listener current.
        putListener(viewHolder, listener)
        gdtAdData.setNativeAdEventListener(listener)
    }

    companion object {
        @JvmStatic
        fun clearClickListeners(views: List<View>) {
            views.forEach {
                it.setOnClickListener(null)
            }
        }

        @JvmStatic
        fun updateDownloadButton(downloadButton: TextView, ad: NativeUnifiedADData) {
            // Non-app ads show the visit label whatever their status.
            if (!ad.isAppAd) {
                downloadButton.text = App.context.getString(R.string.ad_creative_visit)
                return
            }
            // Each known status picks a label; status 4 also formats ad.progress into it, and
            // unknown codes fall back to the visit label.
            when (ad.appStatus) {
                0 -> downloadButton.text = App.context.getString(R.string.ad_creative_download_start)
                4 -> downloadButton.text = App.context.getString(R.string.ad_creative_download_progress_format, ad.progress)
                8 -> downloadButton.text = App.context.getString(R.string.ad_creative_download_install)
                16 -> downloadButton.text = App.context.getString(R.string.ad_creative_download_restart)
                2 -> downloadButton.text = App.context.getString(R.string.ad_creative_download_upgrade)
                1 -> downloadButton.text = App.context.getString(R.string.ad_creative_download_finished)
                else -> downloadButton.text = App.context.getString(R.string.ad_creative_visit)
            }
        }
    }
}
