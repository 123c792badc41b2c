/*
 * Tries the placement's slots in order and hands the first feed ad that loads to
 * loadFinishListener, or null when none does. Each slot gets its own latch and cancellation
 * signal. The channel SDK's listener resolves the latch through a shared callback, the loop waits
 * up to three seconds, and then it cancels the signal so a late response fails its check. Loaded
 * ads are wrapped as FeedAdComposite subclasses and added as lifecycle observers. All signals are
 * cancelled on exit, and any exception yields null.
 */
package live.kuaidian.tv.tools.feedad

import android.app.Activity
import androidx.core.os.CancellationSignal
import androidx.lifecycle.Lifecycle
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.model.ad.AdPlacement
import live.kuaidian.tv.model.ad.FeedAdComposite
import live.kuaidian.tv.tools.track.AdTrack
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class FeedAdLoader(context: Activity, lifecycle: Lifecycle) : BaseAdLoader(context, lifecycle) {

    fun loadFeedAds(
        multipleLuckyBoard: AdPlacement,
        loadFinishListener: (FeedAdComposite?) -> Unit
    ) {
        val adListData = multipleLuckyBoard.slots
        // Slots whose channel is not in this set resolve to null in the channel check below.
        val supportChannel = setOf("gdt")
        // A missing or empty slot list reports null at once, without any request.
        if (adListData.isNullOrEmpty()) return loadFinishListener.invoke(null)
        // Written by each slot's callback and read at the top of the next iteration to stop trying
        // further slots.
        var success: FeedAdComposite? = null
        val cancelSignals: MutableList<CancellationSignal> = mutableListOf()
        // One random id is shared by every request and receive event in this call, and it is
        // stored on the composite as sessionUuid.
        val trackId = random.value.nextInt()
        try {
            adListData.forEach { luckyAd ->
                // 拉取到后直接退出
                if (success != null) return@forEach
                val countDownLatch = CountDownLatch(1)
                // Records the slot's result and releases the wait; every branch below ends here,
                // either directly or from an SDK listener.
                val callback = { feedAd: FeedAdComposite? ->
                    success = feedAd
                    countDownLatch.countDown()
                }
                val signal = CancellationSignal()
                cancelSignals.add(signal)
                val adId = luckyAd.luckyBoardData.id
                // A slot without an id resolves immediately, so the await below returns at once.
                if (adId.isNullOrEmpty()) {
                    callback.invoke(null)
                } else when {
                    !supportChannel.contains(luckyAd.channel) -> {
                        callback.invoke(null)
                    }
                    luckyAd.channel == "oceanengin" -> {
                        // return@forEach also skips this slot's await and cancel; the finally
                        // block still cancels the signal.
                        if (!TTAdSdk.isInitSuccess()) return@forEach callback.invoke(null)
                        // 创建TT广告请求类
                        val adSlot = AdSlot.Builder().apply {
                            setCodeId(adId) // 广告id
                            setSupportDeepLink(true)
                            setImageAcceptedSize(720, 720)
                            setAdCount(1)
                        }.build()
                        AdTrack.TtAdTrack.trackRequest(adId, trackId)
                        TTAdSdk.getAdManager().createAdNative(context)
                            .loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
                                override fun onError(code: Int, message: String?) {
                                    callback.invoke(null)
                                }

                                override fun onFeedAdLoad(feedAdList: List<TTFeedAd?>?) {
                                    AdTrack.TtAdTrack.trackReceive(adId, trackId)
                                    // The response is dropped once the lifecycle is DESTROYED or
                                    // the three-second wait has already cancelled the signal.
                                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED) || signal.isCanceled) {
                                        return callback(null)
                                    }
                                    val ad = feedAdList?.firstOrNull() ?: return callback(null)
                                    // 下载类广告
                                    if (ad.interactionType == 4) {
                                        // In adSafeMode these ads are refused; otherwise the SDK
                                        // is given the Activity for its download flow.
                                        if (ConstantRepository.constant.adSafeMode) return callback(null)
                                        ad.setActivityForDownloadApp(context)
                                    }
                                    // 视频类广告取封面图
                                    val image = when (ad.imageMode) {
                                        // The chosen image is kept only if isValid; with none,
                                        // height and width below become 0.
                                        5, 15
                                        -> ad.videoCoverImage?.takeIf { it.isValid }
                                        else -> ad.imageList?.firstOrNull()?.takeIf { it.isValid }
                                    }
                                    val adData = FeedAdComposite.FeedTTAdComposite(
                                        ttFeedAd = ad,
                                        adCodeId = adId,
                                        adPlace = "feed",
                                        height = image?.height ?: 0,
                                        width = image?.width ?: 0,
                                        luckyBoard = luckyAd,
                                        sessionUuid = trackId
                                    )
                                    // Added as an observer before being handed over through the
                                    // callback.
                                    lifecycle.addObserver(adData)
                                    callback.invoke(adData)
                                }
                            })
                    }
                    luckyAd.channel == "gdt" -> {
                        AdTrack.GdtAdTrack.trackRequest(adId, trackId)
                        val unifiedAd = NativeUnifiedAD(context, adId, object : NativeADUnifiedListener {
                            override fun onADLoaded(list: MutableList<out NativeUnifiedADData>?) {
                                AdTrack.GdtAdTrack.trackReceive(adId, trackId)
                                // Same drop rules as the TT branch: a destroyed lifecycle, a
                                // cancelled signal, an empty list, or an app ad in adSafeMode
                                // gives null.
                                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED) || signal.isCanceled) {
                                    return callback(null)
                                }
                                val ad = list?.firstOrNull() ?: return callback(null)
                                if (ad.isAppAd && ConstantRepository.constant.adSafeMode) {
                                    return callback(null)
                                }
                                // Keeps the Activity only weakly; size comes from the ad's own
                                // picture dimensions.
                                val adData = FeedAdComposite.FeedGdtAdComposite(
                                    activityReference = WeakReference(context),
                                    gdtAdData = ad,
                                    adCodeId = adId,
                                    adPlace = "feed",
                                    height = ad.pictureHeight,
                                    width = ad.pictureWidth,
                                    luckyBoard = luckyAd,
                                    sessionUuid = trackId
                                )
                                lifecycle.addObserver(adData)
                                callback.invoke(adData)
                            }

                            override fun onNoAD(error: AdError) {
                                callback.invoke(null)
                            }
                        })
                        // Limits video duration to between 5 and 60, then requests a single ad.
                        unifiedAd.setMinVideoDuration(5)
                        unifiedAd.setMaxVideoDuration(60)
                        unifiedAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default)
                        unifiedAd.loadData(1)
                    }
                    else -> callback.invoke(null)
                }
                // Blocks the calling thread for up to 3000 ms; on timeout the loop moves on and
                // the cancelled signal makes a late response fail its check.
                countDownLatch.await(3000L, TimeUnit.MILLISECONDS)
                signal.cancel()
            }
            // success holds the first ad obtained, or null if every slot failed or timed out.
            return loadFinishListener.invoke(success)
        } catch (e: Exception) {
            // An exception anywhere in the loop reports null rather than a partial result.
            return loadFinishListener.invoke(null)
        } finally {
            // Runs on every exit path and cancels the signals of slots whose SDK callbacks may
            // still arrive.
            cancelSignals.forEach { it.cancel() }
            cancelSignals.clear()
        }
    }
}
