package live.kuaidian.tv

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.ConstantApi
import live.kuaidian.tv.ui.account.SsoLoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Drives the app in the job tests the way a person on a phone would: privacy accepted, on Wi-Fi,
 * logged in through the app's own login screen, waiting for the stand-in server's answers.
 */
object AppDriver {

    /** The state after the first run's consent, on a phone that is online, with the constants the splash fetched. */
    fun consented() {
        MmkvStore.setInt("privacy_confirm_version", 106)
        // Image URLs take their template from these (ApiUrls keeps the first one it sees).
        ConstantRepository.saveConstant(ConstantApi.getConstants().blockingGet())
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Logs a user in through SsoLoginActivity's one-tap path; the stand-in server takes the phone
     * number as the carrier token, and a number it hasn't seen is a new user.
     */
    fun login(mobile: String = "170" + (10_000_000..99_999_999).random()): UserProfile {
        consented()
        val intent = SsoLoginActivity.createIntent(RuntimeEnvironment.getApplication(), 4).putExtra("bundle_token", mobile)
        val login = Robolectric.buildActivity(SsoLoginActivity::class.java, intent).setup()
        pumpUntil { login.get().isFinishing }
        return UserSession.instance.user!!
    }

    /** The code of the last SMS the stand-in server sent to [mobile]: its log line `SMS to <mobile>: code <code>`. */
    fun smsCode(mobile: String): String? {
        val sms = Regex("SMS to ${Regex.escape(mobile)}: code (\\d+)")
        return File("stubs/server/run/server.log").readLines().mapNotNull { sms.find(it)?.groupValues?.get(1) }.lastOrNull()
    }

    fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The texts shown in a view and its children, in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
