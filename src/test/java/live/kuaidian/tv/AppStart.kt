package live.kuaidian.tv

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * The app's start command (run by ./start, see README): plays the host's part of a phone. It boots
 * App, starts the launcher activity (or a deep link / an activity with extras), follows the
 * activities the app starts and finishes, runs the steps it is given, and after each one saves a
 * PNG of the top window to target/start/ and prints the top activity and the visible texts.
 *
 * Arguments (target/start/args, one per line): an optional target first — `cruciotv://…`,
 * `activity=<class>` followed by `extra:<key>=<value>` lines — then steps: `click:<id name or
 * text>`, `type:<id name>=<text>`, `back`, `wait:<ms>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val out = File("target/start").apply { mkdirs() }
    private var shot = 0
    private var toasts = 0

    @Test
    fun start() {
        // A phone on Wi-Fi: the app's network checks see an internet connection.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val args = File(out, "args").takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() } ?: emptyList()
        var steps = args
        val first = args.firstOrNull()
        val intent = when {
            first == null || !(first.contains("://") || first.startsWith("activity=")) ->
                app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            first.startsWith("activity=") -> {
                steps = args.drop(1).dropWhile { it.startsWith("extra:") }
                Intent().setClassName(app, first.removePrefix("activity=")).apply {
                    args.drop(1).takeWhile { it.startsWith("extra:") }.forEach {
                        val (k, v) = it.removePrefix("extra:").split("=", limit = 2)
                        putExtra(k, v)
                    }
                }
            }
            else -> {
                steps = args.drop(1)
                Intent(Intent.ACTION_VIEW, Uri.parse(first))
            }
        }
        launch(intent)
        pump(3000)
        report("start")
        for (step in steps) {
            val (verb, arg) = (step.split(":", limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "click" -> click(arg)
                "type" -> arg.split("=", limit = 2).let { (id, text) -> (find(id) as EditText).setText(text) }
                "back" -> top()?.let { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
                "wait" -> pump(arg.toLong())
                "login" -> login(arg)
                "open" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                "input" -> input(arg)
                "press" -> press(arg)
                else -> error("unknown step: $step")
            }
            pump(2000)
            report(step)
        }
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Logs in through the app's one-tap path as AppDriver.login does (the stand-in takes the number as the token). */
    private fun login(mobile: String) =
        open(live.kuaidian.tv.ui.account.SsoLoginActivity.createIntent(app, 4).putExtra("bundle_token", mobile))

    /** Started from the top activity, as the app would start it, so that finishing it returns there. */
    private fun open(intent: Intent) =
        top()?.startActivity(intent.setPackage(app.packageName).setClassName(app, intent.resolveActivityInfo(app.packageManager, 0).name)) ?: launch(intent)

    /** A long press on the match or its long-clickable parent. */
    private fun press(idOrText: String) =
        generateSequence(find(idOrText)) { it.parent as? View }.first { it.isLongClickable }.performLongClick()

    /** Types into the top window's last shown text field (one that has no id, as in a dialog). */
    private fun input(text: String) =
        windows().reversed().firstNotNullOf { w -> all(w).lastOrNull { it is EditText && it.isShown } as EditText? }.setText(text)

    private fun windows(): List<View> =
        listOfNotNull(top()?.window?.decorView) + ShadowDialog.getShownDialogs().filter(Dialog::isShowing).mapNotNull { it.window?.decorView }

    private fun launch(intent: Intent) {
        val info = intent.resolveActivityInfo(app.packageManager, 0)
        if (info == null || info.packageName != app.packageName) {
            println("[start] not handled on this phone: $intent")
            return
        }
        intent.setClassName(app, info.name)
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        val existing = stack.indexOfFirst { it.get().javaClass == cls }
        if (existing >= 0 && (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || info.launchMode != 0)) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.last().newIntent(intent).resume()
            return
        }
        stack.lastOrNull()?.pause()?.stop()
        println("[start] starting ${info.name}")
        stack.add(Robolectric.buildActivity(cls, intent).setup().visible())
    }

    private fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let { launch(it) }
            answerPermissionRequest()
            val c = stack.lastOrNull()
            if (c != null && c.get().isFinishing) {
                stack.removeAt(stack.size - 1)
                c.pause().stop().destroy()
                println("[start] finished ${c.get().javaClass.name}")
                stack.lastOrNull()?.let { prev ->
                    shadowOf(prev.get()).receiveResult(c.get().intent, shadowOf(c.get()).resultCode, shadowOf(c.get()).resultIntent)
                    prev.restart().resume()
                }
            }
            Thread.sleep(20)
        }
    }

    private val answeredRequests = HashSet<Any>()

    /** Plays the system permission dialog: a runtime permission request is granted. */
    private fun answerPermissionRequest() {
        val activity = top() ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answeredRequests.add(request)) return
        val permissions = request.requestedPermissions
        println("[start] permission request ${permissions.joinToString()}: granted")
        shadowOf(app).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
    }

    private fun find(idOrText: String): View {
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        // The top window first, and in it the last shown match, which is drawn above the others.
        for (root in windows().reversed()) {
            all(root).lastOrNull { it.isShown && ((id != 0 && it.id == id) || (it is TextView && it.text.toString().trim() == idOrText)) }?.let { return it }
        }
        error("no view '$idOrText' on screen")
    }

    private fun click(idOrText: String) {
        var v: View? = find(idOrText)
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: find(idOrText)).performClick()
    }

    private fun all(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i)))
    }

    private fun report(step: String) {
        val activity = top()
        val file = File(out, "%02d.png".format(shot++))
        val decor = activity?.window?.decorView
        if (decor != null && decor.width > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            for (d in windows().drop(1)) {
                if (d.width == 0) continue
                canvas.drawColor(0x66000000)
                val gravity = (d.layoutParams as? android.view.WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
                val dy = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) decor.height - d.height else (decor.height - d.height) / 2
                canvas.save()
                canvas.translate(((decor.width - d.width) / 2).toFloat(), dy.toFloat())
                d.draw(canvas)
                canvas.restore()
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val texts = windows().flatMap { w -> all(w).filter { it is TextView && it.isShown }.map { t -> (t as TextView).text.toString().trim().ifEmpty { t.hint?.let { "[$it]" } ?: "" } } }
            .filter { it.isNotEmpty() }.distinct()
        println("[start] after '$step': ${activity?.javaClass?.name ?: "no activity"} -> ${file.path}")
        println("[start]   texts: ${texts.joinToString(" | ")}")
        ShadowToast.shownToastCount().let { n -> if (n > toasts) { println("[start]   toast: ${ShadowToast.getTextOfLatestToast()}"); toasts = n } }
    }
}
