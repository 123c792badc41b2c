/*
 * The tests start SplashActivity directly with bundle_need_delay false. They check its minimum
 * stay by advancing the paused main looper. They also check that the constants it fetches are
 * written to the API cache file and loaded into ConstantRepository.
 */
package live.kuaidian.tv.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.alibaba.fastjson.JSON
import java.time.Duration
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.model.config.AppConfig
import live.kuaidian.tv.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startSplash(): Activity {
        val intent = Intent(app, SplashActivity::class.java).putExtra("bundle_need_delay", false)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun theSplashStaysItsMinimumTimeThenGoesHome() {
        val splash = startSplash()
        // The looper moves only when told. At 800 ms nothing has started, and after 300 ms more,
        // 1100 ms in all, home has started. So the minimum stay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theSplashFetchesTheConstantsAndCachesThemInTheApiFolder() {
        val cache = StoragePaths.FilesDirs.ApiCache.apiConstant
        // The cache file is deleted first, so any file read below was written by this splash.
        cache.delete()
        startSplash()
        // This wait runs in real time, not looper time. It polls every 100 ms for up to 15 s, and
        // a missing file or unparsable JSON counts as not cached yet.
        val end = System.currentTimeMillis() + 15_000
        var cached: AppConfig? = null
        while (cached == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            cached = runCatching { JSON.parseObject(cache.readText(), AppConfig::class.java) }.getOrNull()
        }

        cached!!
        assertEquals(listOf("https://img.streaming.example/{uuid}?w={width}&f={format}"), cached.imageUrlPattern)
        // The in-memory constants must hold the same pattern list as the cached file.
        assertEquals(cached.imageUrlPattern, ConstantRepository.constant.imageUrlPattern)
    }
}
