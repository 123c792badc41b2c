/*
 * Measures how long this view stays attached to a window while that window is visible, and reports
 * the duration with its track properties as an event named eventName. The timer is reset on
 * attach, paused or resumed as window visibility changes, and read on detach, when the final
 * report is sent and the bus subscription dropped. Only while attached and visible does the view
 * listen for ExposureEvent. A matching event, or endTracking, sends a report carrying a copy of
 * the properties and restarts the timer without detaching. Durations of 10 or less, or a null or
 * empty eventName, produce no report.
 */
package li.etc.unicorn.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.alibaba.fastjson.JSONObject
import li.etc.skycommons.eventbus.EventBusHelper
import etc.unicorn.EventTimer
import etc.unicorn.UnicornTracker
import li.etc.unicorn.event.ExposureEvent
import li.etc.unicorn.tools.TrackPropertyHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UniExView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attributeSet, defStyle),
    TrackPropertyHolder {
    companion object {
        /**
         * Reports the running exposure of the view now (a copy of its properties) and starts a new
         * measurement, e.g. before the view is bound to other data.
         */
        fun endTracking(view: UniExView) {
            // Passing false hands the tracker a copy of trackProperties, so later addTrackProperty
            // calls on this view don't change the object already reported.
            view.reportTrackEvent(false)
        }
    }


    var eventName: String? = null

    /**
     * 跟踪属性
     */
    private val trackProperties: JSONObject = JSONObject()
    override fun getTrackProperties(): JSONObject = trackProperties
    private val durationTimer = EventTimer()
    private var attached: Boolean = false
    private var visible: Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resets on every attach, so time from an earlier attachment is never carried into the
        // next report.
        durationTimer.reset()
        attached = true;
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Final report passes true, handing the live trackProperties object to the tracker because
        // the view is leaving the window.
        reportTrackEvent(true)
        attached = false
        EventBus.getDefault().unregister(this)
    }


    /**
     * Guarded because endTracking can be called from outside the main-thread subscriber; both
     * paths read and reset the same timer.
     */
    @Synchronized
    private fun reportTrackEvent(finishTracking: Boolean) {
        val duration = durationTimer.duration()
        val name = this.eventName
        // The reset happens before the threshold check, so a skipped short span is discarded. For
        // example, a duration of 8 is neither reported nor added to the next measurement.
        durationTimer.reset()
        if (duration > 10 && !name.isNullOrEmpty()) {
            // Uses the same key each time, so each report overwrites the previous duration.
            addTrackProperty("event_duration", duration)
            if(finishTracking){
                UnicornTracker.getInstance().track(name, trackProperties)
            }else{
                val newProperties = JSONObject()
                newProperties.putAll(trackProperties)
                UnicornTracker.getInstance().track(name, newProperties)
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != VISIBLE) {
            durationTimer.pause()
        } else {
            durationTimer.resume()
        }
        visible = (visibility == VISIBLE)
        // Subscribes only while both flags hold. Any other combination unsubscribes, so hidden or
        // detached views ignore ExposureEvent.
        if (attached && visible) {
            EventBusHelper.registerSafely(this)
        } else {
            EventBus.getDefault().unregister(this)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishTrackEvent(event: ExposureEvent) {
        val name = this.eventName
        // An empty eventName never matches, even if the event carries an empty name.
        if (!name.isNullOrEmpty() && name == event.eventName) {
            reportTrackEvent(false)
        }
    }
}
