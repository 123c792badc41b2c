/*
 * Handles the ad SDK's splash load callbacks for one slot and decides how the splash ends. An
 * error, a timeout, a null ad or a download-type ad in safe mode falls back to the helper's
 * delayed finish. A loaded ad's view fills the host's ad container, and adReady is set so the
 * helper's observer treats a later pause as leaving through the ad. An interaction listener then
 * tracks clicks and exposures and ends the splash on skip or at the end of the countdown.
 */
package live.kuaidian.tv.ui.splash

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.AdSplashFetcher
import live.kuaidian.tv.connectivity.SerialExecutor
import live.kuaidian.tv.tools.track.AdTrack.TtAdTrack

class SplashLoadListener(
    private val adSlot: String,
    private val trackType: Int,
    private val helper: SplashAdHelper,
    private val startMillis: Long,
    private val splashKey: String
) : TTAdNative.SplashAdListener {

    override fun onError(code: Int, message: String?) {
        // Code 5 with message "fail" is sent as "5,fail", and a null message becomes "5,null".
        TtAdTrack.trackError(adSlot, trackType, "$code,$message")
        helper.finishAfterDelay(startMillis)
    }

    override fun onTimeout() {
        helper.finishAfterDelay(startMillis)
    }

    override fun onSplashAdLoad(ad: TTSplashAd?) {
        // Receipt is tracked before any check, so it is counted even for ads that are then
        // dropped.
        TtAdTrack.trackReceive(adSlot, trackType)

        // This is false only for a DESTROYED lifecycle, which leaves the callback without adding a
        // view or finishing.
        if (!helper.activity.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            return
        }

        if (ad == null) {
            helper.finishAfterDelay(startMillis)
            return
        }

        // When safe mode is on, download-type ads are refused and the splash ends after the usual
        // minimum delay.
        if (ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && ConstantRepository.constant.adSafeMode) {
            helper.finishAfterDelay(startMillis)
            return
        }

        helper.thirdAdListener.getAdContainer().addView(
            ad.splashView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Set after the view is attached, so only a pause while the ad is on screen marks the
        // activity as paused.
        helper.adReady = true
        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {

            override fun onAdClicked(view: View, type: Int) {
                TtAdTrack.trackClick(adSlot, "splash", helper.trackExtras, ad.mediaExtraInfo)
            }

            override fun onAdShow(view: View, type: Int) {
                TtAdTrack.trackExposure(adSlot, "splash", helper.trackExtras, ad.mediaExtraInfo)
                // Each exposure queues one AdSplashFetcher for splashKey on SerialExecutor,
                // through execute.
                SerialExecutor.execute(AdSplashFetcher(splashKey))
            }

            override fun onAdSkip() {
                // Skipping ends the splash at once, without the minimum delay that
                // finishAfterDelay applies.
                helper.thirdAdListener.onSplashFinished()
            }

            // The ad's own countdown ending also finishes the splash directly.
            override fun onAdTimeOver() {
                helper.thirdAdListener.onSplashFinished()
            }
        })
    }
}
