/*
 * Decides when a splash screen ends, then calls ThirdAdListener.onSplashFinished. A load listener
 * reports ad results here, and finishAfterDelay keeps a minimum display time counted from a start
 * time. A lifecycle observer, registered when the helper is built, also ends the splash when the
 * user comes back after the activity was paused while an ad was shown. The paused flag is saved in
 * the activity's saved state so that it survives recreation.
 */
package live.kuaidian.tv.ui.splash

import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashAdHelper(
    internal val activity: AppCompatActivity,
    internal val thirdAdListener: ThirdAdListener,
    private val timeoutMillis : Long = 1000
) {

    // Set by SplashLoadListener once an ad is shown in the container.
    internal var adReady = false
    /**
     * Becomes true only when a pause happens while adReady is set, and it is never reset to false
     * here.
     */
    private var activityPaused = false
    /**
     * Extra tracking data that the load listener sends with every click and exposure event.
     */
    internal val trackExtras = JSONObject()

    init {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                val savedStateRegistry = activity.savedStateRegistry
                // Provider and consumer use the same key, so the flag written when state is saved
                // is the one read back after recreation.
                savedStateRegistry.registerSavedStateProvider("save_state_splash_ad") {
                    Bundle().apply {
                        putBoolean("bundle_activity_paused", activityPaused)
                    }
                }
                // This is null on a fresh start, so the flag stays false; after recreation it
                // restores the saved value.
                savedStateRegistry.consumeRestoredStateForKey("save_state_splash_ad")?.apply {
                    activityPaused = getBoolean("bundle_activity_paused", false)
                }
            }

            // Coming back after leaving the app from a shown ad ends the splash.
            override fun onResume(owner: LifecycleOwner) {
                if (activityPaused) {
                    thirdAdListener.onSplashFinished()
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                // A pause before any ad is shown leaves the flag false, so the next resume does
                // nothing.
                if (adReady) {
                    activityPaused = true
                }
            }
        })
    }

    // Finishes the splash once at least timeoutMillis have passed since startTime.
    internal fun finishAfterDelay(startTime: Long) {
        val diff = SystemClock.uptimeMillis() - startTime
        // With timeoutMillis 1000, a diff of 300 waits 700 ms, while a diff of 1000 or more
        // finishes with no wait.
        val delay = if (diff > timeoutMillis) 0L else timeoutMillis - diff
        // Because lifecycleScope cancels its coroutines when the activity is destroyed, a pending
        // finish does not run after destruction.
        activity.lifecycleScope.launch {
            if (delay > 0) {
                delay(delay)
            }
            thirdAdListener.onSplashFinished()
        }
    }

    interface ThirdAdListener {
        fun getSplashContainer(): ViewGroup
        fun getAdContainer(): ViewGroup
        fun onSplashFinished()
    }

    companion object
}
