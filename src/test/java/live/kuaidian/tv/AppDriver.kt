/*
 * Helpers that job tests call to drive the app under Robolectric. consented() waits for queued
 * work, marks consent, saves fetched constants and reports a Wi-Fi connection. login() builds on
 * it by running the one-tap login activity until it finishes, then returns the session user. The
 * other helpers find texts and views, open fragments and the next started activity, tap dialog
 * text, post switches to the local server and read SMS codes from its log. Waiting is done by
 * pumpUntil, which advances the main looper in 50 ms steps for up to 20 seconds of wall time.
 */
package live.kuaidian.tv

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.SerialExecutor
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.ConstantApi
import live.kuaidian.tv.ui.account.SsoLoginActivity
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Drives the app in the job tests the way a person on a phone would: privacy accepted, on Wi-Fi,
 * logged in through the app's own login screen, waiting for the stand-in server's answers.
 */
object AppDriver {

    /** The state after the first run's consent, on a phone that is online, with the constants the splash fetched. */
    fun consented() {
        // The phone settles first: what the app queued on its serial executor in the test before
        // (a logout's constants refresh) is done and does not overwrite this test's constants.
        val settled = CountDownLatch(1)
        SerialExecutor.execute { settled.countDown() }
        // check throws if the queue has not drained within 20 seconds, instead of going on with
        // stale state.
        check(settled.await(20, TimeUnit.SECONDS))
        MmkvStore.setInt("privacy_confirm_version", 106)
        // Image URLs take their template from these (ApiUrls keeps the first one it sees).
        ConstantRepository.saveConstant(ConstantApi.getConstants().blockingGet())
        val app = RuntimeEnvironment.getApplication()
        // The shadowed ConnectivityManager gives the active network Wi-Fi transport and internet
        // capability; the deprecated broadcast then tells receivers that connectivity changed.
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
        // The default number is 170 plus eight random digits, 11 digits in all, so each call
        // almost surely uses an unseen number and signs up a new user; 4 and bundle_token are
        // passed to the login intent as they stand.
        consented()
        val intent = SsoLoginActivity.createIntent(RuntimeEnvironment.getApplication(), 4).putExtra("bundle_token", mobile)
        val login = Robolectric.buildActivity(SsoLoginActivity::class.java, intent).setup()
        // The login activity finishes itself when done; otherwise pumpUntil fails with "timed out"
        // after 20 seconds, and user!! throws if no user was stored.
        pumpUntil { login.get().isFinishing }
        return UserSession.instance.user!!
    }

    /** The code of the last SMS the stand-in server sent to [mobile]: its log line `SMS to <mobile>: code <code>`. */
    fun smsCode(mobile: String): String? {
        val sms = Regex("SMS to ${Regex.escape(mobile)}: code (\\d+)")
        // The whole log, found relative to the working directory, is read on every call;
        // lastOrNull gives the newest code, or null when no line matches. Escaping the number
        // keeps any regex characters in it literal.
        return File("stubs/server/run/server.log").readLines().mapNotNull { sms.find(it)?.groupValues?.get(1) }.lastOrNull()
    }

    fun pumpUntil(done: () -> Boolean) {
        // Each turn runs 50 ms of looper time, then sleeps 20 ms of real time so background
        // threads can post results; done is checked before the deadline, so a condition that is
        // already true returns at once.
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

    /** The first view under this one that shows exactly [text]. */
    fun View.withText(text: String): View? = when {
        // Matching is exact on the whole text, with no trimming, and hidden views are not skipped,
        // unlike texts() and tapDialog; children are searched in index order and the first hit
        // wins.
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Opens [fragment] in FragmentContainerActivity as FragmentLauncher.startFragment does (screen extras 1). */
    fun openFragment(fragment: Class<*>, args: Bundle? = null): ActivityController<FragmentContainerActivity> {
        // The fragment's class name and any arguments travel as intent extras; visible() attaches
        // the window so the fragment's views get measured and laid out.
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtras(BaseActivity.createExtras(1)).putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", fragment.name)
        args?.let { intent.putExtra("INTENT_EXTRAS_FRAGMENT_BUNDLE", it) }
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().visible()
    }

    /** Starts the activity the app asked for last, as the system would. */
    fun next(): Activity {
        // nextStartedActivity takes the intent out of Robolectric's list, so each started activity
        // is returned once; !! throws if nothing was started.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /** Sets a switch of the stand-in server, e.g. `standIn("constants", """{"features": ["nerds_info"]}""")` (README). */
    fun standIn(switch: String, json: String) {
        // The switch name becomes the last path segment; execute() blocks until the server
        // answers, and close() releases the response.
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        OkHttpClient().newCall(Request.Builder().url("https://api.streaming.example/stand-in/$switch").post(body).build()).execute().close()
    }

    /** Taps the shown text [text] of the latest dialog (its view or its clickable parent), e.g. a confirm button. */
    fun tapDialog(text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Only the latest dialog's window is searched, and only shown views count; the !! throws
        // when no view matches.
        var view = find((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView)!!
        // Climbs to the first clickable ancestor, since a label is often a plain TextView inside a
        // clickable layout; a parent that is not a View throws a ClassCastException.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }
}
