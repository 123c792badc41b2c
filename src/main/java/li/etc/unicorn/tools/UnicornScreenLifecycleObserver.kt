package li.etc.unicorn.tools

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import etc.unicorn.EventTimer
import etc.unicorn.UnicornTracker

/**
 * Times a screen while it is resumed and tracks one AppViewScreen event each time it pauses, with
 * its class name, its screen properties and the time it was shown.
 */
class UnicornScreenLifecycleObserver private constructor(
    private val screen: IUnicornScreenTrack
) : LifecycleEventObserver {

    companion object {
        const val EVENT_NAME = "AppViewScreen"

        @JvmStatic
        fun create(screen: IUnicornScreenTrack): LifecycleObserver = UnicornScreenLifecycleObserver(screen)
    }

    // A new timer per visit: the paused one is read later on the tracker's thread.
    private var timer = EventTimer()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> timer = EventTimer().apply { start() }
            Lifecycle.Event.ON_PAUSE -> {
                timer.pause()
                // A copy is sent, so the screen may keep changing its own properties.
                val properties = JSONObject()
                properties.putAll(screen.screenTrackProperties)
                properties["screen_name"] = screen.javaClass.name
                UnicornTracker.getInstance().track(EVENT_NAME, properties, timer)
            }
            Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
            else -> {
            }
        }
    }
}
