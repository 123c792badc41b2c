package li.etc.unicorn.tools

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import etc.unicorn.EventTimer
import etc.unicorn.UnicornTracker

/**
 * Tracks app sessions from activity starts and stops. The first started activity opens a session
 * with AppStart; when the last one stops, AppEnd (with the foreground time) is sent 30 seconds
 * later unless the app comes back first. An AppEnd left unsent because the process died is sent
 * when the next session opens.
 */
class ActivityLifecycleTracker(
    private val tracker: UnicornTracker,
    context: Context
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val APP_START = "AppStart"
        private const val APP_END = "AppEnd"
        private const val SESSION_INTERVAL = 30 * 1000L
    }

    private val sessionPrefs = SessionPrefs.getInstance(context)
    private val handler = Handler(Looper.getMainLooper())
    private var startedActivities = 0
    private var sessionOpened = false
    private var appEndTimer: EventTimer? = null

    private val appEndRunnable = Runnable { sendAppEnd() }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities != 1) {
            return
        }
        handler.removeCallbacks(appEndRunnable)
        val pausedTime = sessionPrefs.getAppPausedTime()
        if (!sessionOpened || System.currentTimeMillis() - pausedTime > SESSION_INTERVAL) {
            sendAppEnd()
            sessionOpened = true
            val timer = EventTimer().apply { start() }
            appEndTimer = timer
            tracker.addEventTimer(APP_END, timer)
            tracker.track(APP_START)
        } else {
            tracker.resumeTimers()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        if (startedActivities != 0) {
            return
        }
        tracker.pauseTimers()
        sessionPrefs.recordAppPausedTime()
        // Stored now, so the event survives the process; the time is that of leaving the app.
        val appEnd = JSONObject()
        appEnd["event_time"] = System.currentTimeMillis()
        appEndTimer?.let { appEnd["event_duration"] = it.duration() }
        sessionPrefs.setAppEndJson(appEnd.toJSONString())
        handler.postDelayed(appEndRunnable, SESSION_INTERVAL)
    }

    /**
     * Sends the stored AppEnd, if any, and forgets it.
     */
    private fun sendAppEnd() {
        val json = sessionPrefs.getAppEndJson()
        if (json.isNullOrEmpty()) {
            return
        }
        sessionPrefs.setAppEndJson(null)
        val properties = try {
            JSON.parseObject(json)
        } catch (e: Exception) {
            Logger.logError(e)
            return
        }
        // The AppEnd timer of this process, if there is one, replaces the stored duration.
        tracker.track(APP_END, properties)
        tracker.flush()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
