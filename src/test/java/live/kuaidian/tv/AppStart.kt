/*
 * Runs as one Robolectric test that plays the phone around the app. It reads steps from
 * target/start/args, launches the first activity, and after each step calls pump and then report.
 * Activities live in stack, a list of ActivityControllers with the top one last. launch pushes a
 * new entry or brings back an existing one, and pump pops finished entries and hands each result
 * to the activity below. Views are found through windows(), the top activity's decor plus its
 * shown dialogs, walked depth-first by all(), so clicks, typing and screenshots act on what a
 * person would see on top.
 */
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
 * `activity=<class>` followed by `extra:<key>=<value>` lines — then steps (README lists them all):
 * `click:<id name or text>`, `type:<id name>=<text>`, `back`, `wait:<ms>`, and the steps below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [PhoneRenderThread::class, PhoneKeyboard::class])
class AppStart {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Activity controllers in start order; only the last one is resumed, and those under it have
     * been paused and stopped.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val out = File("target/start").apply { mkdirs() }
    /**
     * shot numbers the PNGs 00, 01 and onward; toasts is how many toasts have already been
     * printed.
     */
    private var shot = 0
    private var toasts = 0

    @Test
    fun start() {
        // Installed before the rest of the setup, so an exception during that setup is printed
        // too.
        printUncaughtExceptions()
        PhoneCodecs.install()
        PhoneGallery.install()
        // A phone on Wi-Fi: the app's network checks see an internet connection.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // A missing file or an empty one leaves no steps, and blank lines are dropped; the app
        // then starts at its launcher activity.
        val args = File(out, "args").takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() } ?: emptyList()
        var steps = args
        val first = args.firstOrNull()
        val intent = when {
            // Only a first line containing :// or starting with activity= is a target; anything
            // else is already a step, so steps keeps the whole list.
            first == null || !(first.contains("://") || first.startsWith("activity=")) ->
                app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            first.startsWith("activity=") -> {
                // Steps begin at the first line after the target that is not an extra: line.
                steps = args.drop(1).dropWhile { it.startsWith("extra:") }
                Intent().setClassName(app, first.removePrefix("activity=")).apply {
                    args.drop(1).takeWhile { it.startsWith("extra:") }.forEach {
                        // Split at the first = only, so a value may itself contain =; a line
                        // without = throws on destructuring, and every extra is put as a String.
                        val (k, v) = it.removePrefix("extra:").split("=", limit = 2)
                        putExtra(k, v)
                    }
                }
            }
            else -> {
                steps = args.drop(1)
                // The deep link is resolved by launch against the app's own activities; a link
                // that none of them handles is printed and skipped.
                Intent(Intent.ACTION_VIEW, Uri.parse(first))
            }
        }
        launch(intent)
        // Three seconds of pumping let the first activity settle before the first screenshot.
        pump(3000)
        report("start")
        for (step in steps) {
            // The appended empty string gives a step without a colon an empty argument, so back
            // becomes ("back", ""); limit 2 keeps any later colons inside the argument, as in a
            // URL.
            val (verb, arg) = (step.split(":", limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "click" -> click(arg)
                "type" if "=sms:" in arg -> typeSmsCode(arg)
                "type" -> arg.split("=", limit = 2).let { (id, text) -> (find(id) as EditText).setText(text) }
                // a phone's back goes to the window on top: a shown dialog or sheet before its activity
                "back" -> windows().lastOrNull()?.let { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
                "wait" -> pump(arg.toLong())
                "js" -> bridgeMessage(arg)
                "clickat" -> clickAt(arg)
                "login" -> login(arg)
                "open" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                "input" -> input(arg)
                "longclick" -> longClick(arg)
                "tap" -> arg.split(",").let { (x, y) -> tap(x.trim().toFloat(), y.trim().toFloat()) }
                "push-token" -> MiPushVendor.register(app, arg)
                "push-message" -> MiPushVendor.arrive(app, arg)
                "push-click" -> MiPushVendor.click(app, arg)
                else -> error("unknown step: $step")
            }
            // Each step gets two seconds of pumping before its report, so the activities it
            // started and any server answers have arrived.
            pump(2000)
            report(step)
        }
    }

    /**
     * `type:<id>=sms:<mobile>`: the phone's owner types the code of the last SMS the stand-in server
     * sent to that number (its log line `SMS to <mobile>: code <code>`).
     */
    private fun typeSmsCode(arg: String) {
        // Splitting at =sms: gives the field id and the number, so code=sms:17012345678 gives
        // "code" and "17012345678".
        val (id, mobile) = arg.split("=sms:", limit = 2)
        (find(id) as EditText).setText(AppDriver.smsCode(mobile) ?: error("no SMS to $mobile in stubs/server/run/server.log"))
    }

    /**
     * The top controller's activity, or null before the first launch and after the last activity
     * has finished.
     */
    private fun top(): Activity? = stack.lastOrNull()?.get()

    /**
     * A crash is seen: an uncaught exception of any thread is printed before the handler in place
     * (the crash reporter armed after consent, which ends the process) gets it. Checked on every
     * pump, since the app sets its handler later.
     */
    private fun printUncaughtExceptions() {
        // An existing PrintingHandler is left in place, so repeated calls do not stack wrappers.
        val next = Thread.getDefaultUncaughtExceptionHandler()
        if (next is PrintingHandler) return
        Thread.setDefaultUncaughtExceptionHandler(PrintingHandler(next))
    }

    /**
     * Prints the trace, then passes the exception on to the handler it replaced, if any, so the
     * app's own handling still runs.
     */
    private class PrintingHandler(val next: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            // printed is shared by all instances, so an exception already printed by one wrapper
            // is not printed again by another one further down the chain.
            if (e !== printed) {
                printed = e
                println("[start] uncaught exception on thread '${t.name}':")
                e.stackTraceToString().lineSequence().filter { it.isNotBlank() }.forEach { println("[start]   $it") }
                System.out.flush()
            }
            next?.uncaughtException(t, e)
        }

        companion object {
            @Volatile var printed: Throwable? = null
        }
    }

    /** Logs in through the app's one-tap path as AppDriver.login does (the stand-in takes the number as the token). */
    private fun login(mobile: String) =
        top()!!.startActivityForResult(live.kuaidian.tv.ui.account.SsoLoginActivity.createIntent(app, 4).putExtra("bundle_token", mobile), 0)

    /** Started from the top activity, as the app would start it, so that finishing it returns there. */
    private fun open(intent: Intent) =
        top()?.startActivity(intent.setPackage(app.packageName).setClassName(app, intent.resolveActivityInfo(app.packageManager, 0).name)) ?: launch(intent)

    /** Types into the top window's last shown text field (one that has no id, as in a dialog). */
    private fun input(text: String) =
        windows().reversed().firstNotNullOf { w -> all(w).lastOrNull { it is EditText && it.isShown } as EditText? }.setText(text)

    /** The top activity's window and its shown dialogs (another activity's dialogs are behind it or gone with it, as on a phone). */
    private fun windows(): List<View> =
        listOfNotNull(top()?.window?.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it).let { a -> a == null || a == top() } }.mapNotNull { it.window?.decorView }

    /**
     * Unwraps ContextWrapper layers from the dialog's context until an Activity turns up; null
     * when the chain ends without one, as with an application context.
     */
    private fun owner(d: Dialog) =
        generateSequence(d.context) { (it as? android.content.ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()

    private fun launch(intent: Intent) {
        // Only the app's own activities are built; an intent that resolves to nothing or to
        // another package is printed and dropped, as on a phone without the target app.
        val info = intent.resolveActivityInfo(app.packageManager, 0)
        if (info == null || info.packageName != app.packageName) {
            println("[start] not handled on this phone: $intent")
            return
        }
        // Making the intent explicit lets Robolectric build exactly the resolved class.
        intent.setClassName(app, info.name)
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        // An activity of the same class already on the stack is reused only with
        // FLAG_ACTIVITY_CLEAR_TOP or a launchMode other than 0, the standard mode; every entry
        // above it is destroyed, and it gets onNewIntent and is resumed.
        val existing = stack.indexOfFirst { it.get().javaClass == cls }
        if (existing >= 0 && (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || info.launchMode != 0)) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.last().newIntent(intent).resume()
            return
        }
        // Otherwise the current top is paused and stopped, and the new activity is created,
        // resumed and made visible on top.
        stack.lastOrNull()?.pause()?.stop()
        println("[start] starting ${info.name}")
        stack.add(Robolectric.buildActivity(cls, intent).setup().visible())
    }

    private fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Each 50 ms slice handles, in order, crash printing, the looper, newly started
        // activities, permission requests, WebView logging and a finished top activity; the 20 ms
        // sleep gives background threads real time.
        while (System.currentTimeMillis() < end) {
            printUncaughtExceptions()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let { launch(it) }
            answerPermissionRequest()
            watchWebViews()
            val c = stack.lastOrNull()
            // A finishing top is popped and destroyed, and its result code and data go to the
            // activity below, matched by the finished activity's own intent; that activity then
            // restarts and resumes. At most one activity is popped per slice.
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

    /**
     * The last URL and script printed for each WebView; weak keys let destroyed WebViews drop out
     * of the map.
     */
    private val webSeen = java.util.WeakHashMap<android.webkit.WebView, Pair<String?, String?>>()

    /** Prints each URL a WebView loads and each script the app hands it (the page is a renderer's: none is drawn or run). */
    private fun watchWebViews() {
        for (web in windows().flatMap { all(it) }.filterIsInstance<android.webkit.WebView>()) {
            val shadow = shadowOf(web)
            // A WebView seen for the first time is compared against nulls, so its current URL and
            // script are printed once if they are set.
            val (url, script) = webSeen[web] ?: (null to null)
            if (shadow.lastLoadedUrl != url) println("[start] web: load ${shadow.lastLoadedUrl}")
            if (shadow.lastEvaluatedJavascript != script) println("[start] web: script ${shadow.lastEvaluatedJavascript}")
            webSeen[web] = shadow.lastLoadedUrl to shadow.lastEvaluatedJavascript
        }
    }

    /** Hands the top WebView's client a `cruciojs:` message as a page's script does: it reaches shouldOverrideUrlLoading. */
    private fun bridgeMessage(message: String) {
        // Searches windows from the top down and takes the last shown WebView in the first window
        // that has one; it fails when none is on screen.
        val web = windows().reversed().firstNotNullOfOrNull { w -> all(w).lastOrNull { it is android.webkit.WebView && it.isShown } } as? android.webkit.WebView
            ?: error("no web page on screen")
        // The prefix is added only when missing, so the step js:close sends cruciojs:close.
        val url = if (message.startsWith("cruciojs:")) message else "cruciojs:$message"
        // The deprecated String overload is called directly on the client, so the app's URL
        // handling runs without any page; its return value tells whether the app took the URL.
        @Suppress("DEPRECATION")
        val taken = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        println("[start] web: message $url (${if (taken) "taken" else "not taken"})")
    }

    /**
     * Requests already answered, so each lastRequestedPermission is granted once even though pump
     * looks at it on every slice.
     */
    private val answeredRequests = HashSet<Any>()

    /** Plays the system permission dialog: a runtime permission request is granted. */
    private fun answerPermissionRequest() {
        val activity = top() ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answeredRequests.add(request)) return
        val permissions = request.requestedPermissions
        println("[start] permission request ${permissions.joinToString()}: granted")
        // Permissions are granted in the shadow application first, so checks made inside
        // onRequestPermissionsResult already pass; every result is then PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
    }

    private fun find(idOrText: String): View {
        // getIdentifier returns 0 when no id resource has that name, and then only text matches
        // count.
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        // The top window first, and in it the last shown match, which is drawn above the others.
        for (root in windows().reversed()) {
            // Both id and text matches must be shown; text is compared trimmed, so labels with
            // spaces or line breaks at their ends still match.
            all(root).lastOrNull { it.isShown && ((id != 0 && it.id == id) || (it is TextView && it.text.toString().trim() == idOrText)) }?.let { return it }
        }
        error("no view '$idOrText' on screen")
    }

    private fun click(idOrText: String) {
        var v: View? = find(idOrText)
        // Walks up to the first clickable ancestor; if none is clickable, the view that was found
        // gets performClick itself.
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: find(idOrText)).performClick()
    }

    /** `clickat:<id name>=<n>`: clicks the n-th (from 1, in layout order) shown view with that id in the top window, e.g. a picker cell. */
    private fun clickAt(arg: String) {
        val (name, n) = arg.split("=", limit = 2)
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        // Only the top window, the last in windows(), is searched; elementAt counts from 0, so n=1
        // is the first match, and an n past the last match throws IndexOutOfBoundsException.
        var v: View? = all(windows().last()).filter { it.id == id && it.isShown }.elementAt(n.toInt() - 1)
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    /** A finger's long press on the view (or its long-clickable parent). */
    private fun longClick(idOrText: String) {
        var v: View? = find(idOrText)
        // Like click, but climbs to the first long-clickable ancestor, falling back to the view
        // that was found.
        while (v != null && !v.isLongClickable) v = v.parent as? View
        (v ?: find(idOrText)).performLongClick()
    }

    /** A finger's tap at a point of the screen (the PNG's pixels): down, then up, on the top window. */
    private fun tap(x: Float, y: Float) {
        // Screen coordinates become the top window's own: a dialog is centred horizontally and, by
        // its gravity, placed at the bottom or centred vertically, as report draws it. For
        // example, a 300x200 centred dialog on a 720x1280 screen starts at (210, 540), so a tap at
        // (300, 600) reaches it at (90, 60).
        val window = windows().last()
        val decor = windows().first()
        val gravity = (window.layoutParams as? android.view.WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
        val left = (decor.width - window.width) / 2f
        val top = if (window == decor) 0f else if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) (decor.height - window.height).toFloat() else (decor.height - window.height) / 2f
        val down = android.os.SystemClock.uptimeMillis()
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x - left, y - top, 0))
        // The looper runs 100 ms between down and up, which makes the press a short tap rather
        // than a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x - left, y - top, 0))
    }

    /**
     * Lazy depth-first walk, each parent before its children in index order, so later items are
     * views laid out after earlier ones.
     */
    private fun all(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i)))
    }

    private fun report(step: String) {
        val activity = top()
        // The counter advances even when no PNG is written, so a report without a screenshot
        // leaves a gap in the numbering.
        val file = File(out, "%02d.png".format(shot++))
        val decor = activity?.window?.decorView
        // A decor that is not laid out yet has width 0; then no image is written, but the texts
        // are still printed.
        if (decor != null && decor.width > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            for (d in windows().drop(1)) {
                if (d.width == 0) continue
                // Each shown dialog first dims everything under it with a translucent black layer
                // and is then drawn where the phone would place it: centred horizontally, and at
                // the bottom or centred vertically.
                canvas.drawColor(0x66000000)
                val gravity = (d.layoutParams as? android.view.WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
                val dy = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) decor.height - d.height else (decor.height - d.height) / 2
                canvas.save()
                canvas.translate(((decor.width - d.width) / 2).toFloat(), dy.toFloat())
                d.draw(canvas)
                canvas.restore()
            }
            // A phone's screen is opaque: an area drawn see-through (a video surface, a TextureView,
            // drawn here without a GPU) shows black, as the surface does on the phone before a frame.
            bitmap.setHasAlpha(false)
            // PNG is lossless, so the quality value of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Every shown TextView in all windows is read trimmed; an empty one is shown as its hint
        // in brackets, and inner line breaks collapse into single spaces. Empty results are
        // dropped and repeats removed.
        val texts = windows().flatMap { w -> all(w).filter { it is TextView && it.isShown }.map { t -> (t as TextView).text.toString().trim().ifEmpty { t.hint?.let { "[$it]" } ?: "" }.replace(Regex("\\s*\n\\s*"), " ") } }
            .filter { it.isNotEmpty() }.distinct()
        println("[start] after '$step': ${activity?.javaClass?.name ?: "no activity"} -> ${file.path}")
        println("[start]   texts: ${texts.joinToString(" | ")}")
        // The shown-toast count only grows; when it has risen since the last report, only the
        // latest toast's text is printed.
        ShadowToast.shownToastCount().let { n -> if (n > toasts) { println("[start]   toast: ${ShadowToast.getTextOfLatestToast()}"); toasts = n } }
    }
}
