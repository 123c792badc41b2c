package live.kuaidian.tv.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import li.etc.skycommons.os.WindowStyler
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.ActivitySplashBinding
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.InfoPrefetcher
import live.kuaidian.tv.connectivity.SerialExecutor
import live.kuaidian.tv.tools.track.AdTrack.TtAdTrack
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.home.HomeActivity
import kotlin.random.Random

/**
 * Shows the splash (with the server-chosen splash ad, see SplashAdHelper and SplashLoadListener)
 * for at least the helper's minimum wait, refreshes the server constants meanwhile, then enters
 * Home.
 */
class SplashActivity : BaseActivity(), SplashAdHelper.ThirdAdListener {

    private lateinit var binding: ActivitySplashBinding
    private lateinit var splashAdHelper: SplashAdHelper
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowStyler.hideSystemBars(window)
        splashAdHelper = SplashAdHelper(this, this)

        val startMillis = SystemClock.uptimeMillis()
        if (intent.getBooleanExtra(BUNDLE_NEED_DELAY, false)) {
            // The privacy consent was given just now, after App skipped the SDK setup at start:
            // it runs here, and this start shows no ad, as the ad SDK has only just been set up.
            App.StartupTasks().apply {
                requestPermissionsAndInit()
                runAll()
            }
            splashAdHelper.finishAfterDelay(startMillis)
        } else {
            loadSplashAd(startMillis)
        }
        SerialExecutor.execute(InfoPrefetcher())
    }

    private fun loadSplashAd(startMillis: Long) {
        val adInfo = ConstantRepository.constant.adSplashThirdParty
        val codeId = adInfo?.luckyBoardData?.id
        // Only the Pangle channel has a splash ad; anything else just waits the minimum time.
        if (adInfo == null || codeId.isNullOrEmpty() || adInfo.channel != SPLASH_AD_CHANNEL || !TTAdSdk.isInitSuccess()) {
            splashAdHelper.finishAfterDelay(startMillis)
            return
        }
        val trackType = Random.nextInt()
        TtAdTrack.trackRequest(codeId, trackType)
        val metrics = resources.displayMetrics
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
            .build()
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(
            adSlot,
            SplashLoadListener(codeId, trackType, splashAdHelper, startMillis, adInfo.uuid.orEmpty()),
            AD_TIMEOUT_MILLIS
        )
    }

    override fun getSplashContainer(): ViewGroup = binding.root

    override fun getAdContainer(): ViewGroup = binding.adContainerLayout

    override fun onSplashFinished() {
        // The ad's skip, its timer and a resume after a click can all end the splash; Home opens
        // once.
        if (finished || isFinishing) return
        finished = true
        HomeActivity.startActivity(this, null)
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val BUNDLE_NEED_DELAY = "bundle_need_delay"
        private const val SPLASH_AD_CHANNEL = "oceanengin"
        private const val AD_TIMEOUT_MILLIS = 3000

        fun startActivity(activity: Activity, needDelay: Boolean) {
            activity.startActivity(Intent(activity, SplashActivity::class.java).putExtra(BUNDLE_NEED_DELAY, needDelay))
        }
    }
}
