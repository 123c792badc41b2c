/*
 * The test forces the update prompt by storing constants whose least and latest version codes are
 * both 10900. It opens home to see that home starts AppUpdateActivity, then runs that prompt from
 * the same intent. Last, it checks the downloaded file byte for byte against what the APK URL
 * serves.
 */
package live.kuaidian.tv.ui.update

import android.view.View
import android.widget.TextView
import java.io.File
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.network.api.ConstantApi
import live.kuaidian.tv.ui.home.HomeActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppUpdateActivityTest {

    @Test
    fun aLeastVersionAboveThisBuildForcesThePromptWhichDownloadsTheApk() {
        AppDriver.consented()
        // The constants are fetched from the server and then edited, so only the two version codes
        // differ from what the app would normally get.
        val config = ConstantApi.getConstants().blockingGet().apply { latestVersionCode = 10900; leastVersionCode = 10900 }
        ConstantRepository.saveConstant(config)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val shown = shadowOf(home).nextStartedActivity
        assertEquals(AppUpdateActivity::class.java.name, shown.component!!.className)

        val prompt = Robolectric.buildActivity(AppUpdateActivity::class.java, shown).setup().visible().get()
        // Cancel is GONE, so the prompt offers no way to skip the update.
        assertEquals(View.GONE, prompt.findViewById<View>(R.id.cancel)!!.visibility)
        val button = prompt.findViewById<TextView>(R.id.app_update_button)!!
        assertEquals("立即更新", button.text.toString())
        button.performClick()
        // The test waits until the button is enabled again and no longer reads "立即更新", and takes
        // that as the end of the download.
        pumpUntil { button.isEnabled && button.text.toString() != "立即更新" }

        // A separate OkHttp call fetches the same URL, so the file at bundle_file_path is compared
        // with what the server actually serves.
        val served = OkHttpClient().newCall(Request.Builder().url(config.createStableApkUrl()).build()).execute().use { it.body()!!.bytes() }
        assertArrayEquals(served, File(shown.getStringExtra("bundle_file_path")!!).readBytes())
    }
}
