/*
 * Decides whether a view-bound task should run by combining a start/stop flag, attachment, the
 * visibility of the view and its ancestors, window visibility, an optional lifecycle state and an
 * optional extra predicate. Each entry point changes one condition and calls update, which
 * notifies runnableCallback only when the combined result flips. The owning view must forward its
 * window and view visibility changes and call attach and detach. Window visibility starts false,
 * so nothing runs before the first window report.
 */
package li.etc.skycommons.view

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Tracks several conditions to know when a view-bound task should be running.
 *
 * A lifecycle state that has not been reported yet counts as satisfied.
 */
class ViewRunnableHelper(
    autoStart: Boolean = false,
    private val runnableCallback: (Boolean) -> Unit,
    private val extraAllowRunning: (() -> Boolean)? = null,
) {

    private var started = autoStart
    private var running = false
    internal var lifecycleActive: Boolean? = null
    private var lifecycleObserver: InternalLifecycleObserver? = null
    private var viewVisible = false
    private var windowVisible = false
    private var lifecycleBound = false

    val isRunning: Boolean
        get() = running

    fun start() {
        started = true
        update()
    }

    fun stop() {
        started = false
        update()
    }

    fun onWindowVisibilityChanged(visibility: Int) {
        windowVisible = visibility == View.VISIBLE
        update()
    }

    fun onViewVisibilityChanged(
        currentView: View,
        visibility: Int,
    ) {
        // Any non-VISIBLE value stops the task at once; becoming VISIBLE still requires every
        // ancestor to be visible.
        if (visibility != View.VISIBLE) {
            viewVisible = false
            update()
            return
        }
        viewVisible = currentView.isViewVisible()
        update()
    }

    fun attach(
        currentView: View,
        lifecycle: Lifecycle?,
        minActiveState: Lifecycle.State,
    ) {
        viewVisible = currentView.isViewVisible()
        if (lifecycle != null) {
            // Only the latest observer is kept, so detach can remove just that one.
            val observer = InternalLifecycleObserver(minActiveState)
            lifecycleObserver = observer
            lifecycle.addObserver(observer)
        }
        lifecycleBound = true
        update()
    }

    fun detach(lifecycle: Lifecycle?) {
        val observer = lifecycleObserver
        if (observer != null && lifecycle != null) {
            lifecycle.removeObserver(observer)
        }
        // lifecycleActive is left as it was last reported, so it carries over into a later attach.
        lifecycleBound = false
        update()
    }

    internal fun update() {
        // The extra predicate is read only here, so a change in it takes effect at the next call
        // that reaches update. A missing predicate counts as allowing the task.
        val extra = extraAllowRunning?.invoke() ?: true
        val active = lifecycleActive ?: true
        val shouldRun = started && lifecycleBound && viewVisible && windowVisible && active && extra
        if (shouldRun != running) {
            // isRunning still reports the old value while the callback runs.
            runnableCallback(shouldRun)
            running = shouldRun
        }
    }

    private inner class InternalLifecycleObserver(
        private val minActiveState: Lifecycle.State,
    ) : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event,
        ) {
            // Every event rechecks the current state. With minActiveState RESUMED, ON_PAUSE leaves
            // the state at STARTED and so sets false.
            val isActive = source.lifecycle.currentState.isAtLeast(minActiveState)
            lifecycleActive = isActive
            update()
        }
    }

    companion object {
        @JvmStatic
        fun attachResumed(
            helper: ViewRunnableHelper,
            view: View,
        ) {
            // No lifecycle is observed here, so minActiveState has no effect and the lifecycle
            // condition keeps its current value.
            helper.attach(
                currentView = view,
                lifecycle = null,
                minActiveState = Lifecycle.State.RESUMED,
            )
        }

        // The view and every ancestor ViewGroup must be VISIBLE.
        private fun View.isViewVisible(): Boolean {
            if (visibility != View.VISIBLE) return false
            var parent: ViewParent? = this.parent
            // The walk stops at the first parent that is not a ViewGroup.
            while (parent != null && parent is ViewGroup) {
                val parentVisibility = (parent as View).visibility
                if (parentVisibility != View.VISIBLE) {
                    return false
                }
                parent = parent.parent
            }
            return true
        }
    }
}
