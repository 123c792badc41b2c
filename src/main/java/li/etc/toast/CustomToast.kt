/*
 * Shows toasts by adding their view straight to the WindowManager. Every instance goes through one
 * process-wide FIFO queue driven on the main thread, so toasts appear one after another. show
 * enqueues a toast and starts the cycle task if none is running. Each pass of that task shows the
 * head, hides it after its duration, which also removes it from the queue, and then runs again.
 * cancel cuts the wait short for the toast at the head. A toast without a view still takes its
 * turn in the queue.
 */
package li.etc.toast

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * A window manager toast provider
 */
class CustomToast(val mContext: Context) : Toaster {

  private val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private val layoutParams = WindowManager.LayoutParams()
  /**
   * Inside the lambda, this is the enclosing CustomToast. Exceptions from the WindowManager are
   * swallowed here, so they do not escape the main-thread callback.
   */
  private val showRunnable = Runnable {
    try {
      showView(this)
    } catch (e: Exception) {
      // Ignored
    }
  }
  private val hideRunnable = Runnable {
    try {
      hideView(this)
    } catch (e: Exception) {
      // Ignored
    }
  }

  internal var mView: View? = null
  /**
   * Milliseconds. It stays 0 until setDuration is called, and at 0 the hide is posted with no
   * delay, right after the show.
   */
  private var duration: Long = 0

  init {
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
    layoutParams.format = PixelFormat.TRANSLUCENT
    layoutParams.windowAnimations = android.R.style.Animation_Toast
    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
    layoutParams.title = "Toast"
    // The window takes neither focus nor touches, so input passes through to whatever lies below
    // it.
    layoutParams.flags = (
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
  }

  override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): Toaster {
    // Relative gravity is resolved against the view's layout direction, so START becomes RIGHT in
    // a right-to-left layout; with no view set yet, the value is stored unresolved.
    val absEffectiveGravity = if (mView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      val config = mView!!.context.resources.configuration
      Gravity.getAbsoluteGravity(gravity, config.layoutDirection)
    } else gravity
    layoutParams.gravity = absEffectiveGravity
    if ((absEffectiveGravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) layoutParams.horizontalWeight = 1f
    if ((absEffectiveGravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) layoutParams.verticalWeight = 1f
    layoutParams.y = yOffset
    layoutParams.x = xOffset
    return this
  }

  override fun setDuration(duration: Int): Toaster {
    // 0 and 1 are the Toast length constants; any other value is taken as milliseconds, so 5000
    // shows the toast for five seconds.
    this.duration = when (duration) {
      0 -> 2_000L // Toast.LENGTH_SHORT
      1 -> 3_500L // Toast.LENGTH_LONG
      else -> duration.toLong()
    }
    return this
  }

  override fun show() {
    toasters.offer(this)
    // The counter is 0 only when no cycle task is pending, so a show made while a cycle runs just
    // waits in the queue.
    if (toasterCycles.get() == 0) {
      toasterCycles.incrementAndGet()
      uiHandler.post(toasterCycleTask)
    }
  }

  override fun cancel() {
    if (toasterCycles.get() == 0 && toasters.isEmpty()) return
    if (this == toasters.peek()) {
      // Dropping the pending rerun and posting hide and then the cycle task brings the next toast
      // up at once, instead of after this toast's duration. A cancelled toast that is not yet at
      // the head stays queued.
      uiHandler.removeCallbacks(toasterCycleTask)
      uiHandler.post(hideRunnable)
      uiHandler.post(toasterCycleTask)
    }
  }

  companion object {
    private val uiHandler = Handler(Looper.getMainLooper())
    private val toasters = LinkedBlockingQueue<CustomToast>()
    private val toasterCycles = AtomicInteger(0)
    private val toasterCycleTask: Runnable = object : Runnable {
      override fun run() {
        // Hide is posted before the rerun with the same delay, so it runs first and polls the
        // head. With toasts A and B of 2000 ms, A shows at 0, is removed at 2000, and the rerun
        // then peeks B.
        val toaster = toasters.peek()
        if (toaster == null) {
          // An empty queue ends the cycle, so the next show finds 0 and starts a new one.
          toasterCycles.decrementAndGet()
        } else {
          // Trigger show immediately
          uiHandler.post(toaster.showRunnable)
          // Then trigger hide immediately or in time
          uiHandler.postDelayed(toaster.hideRunnable, toaster.duration)
          // Recursion
          uiHandler.postDelayed(this, toaster.duration)
        }
      }
    }

    fun showView(toaster: CustomToast) {
      if (toaster.mView != null) {
        // Detaching first means addView is never handed a view that still has a parent.
        if (toaster.mView!!.parent != null) {
          toaster.windowManager.removeView(toaster.mView)
        }
        toaster.windowManager.addView(toaster.mView, toaster.layoutParams)
      }
    }

    fun hideView(toaster: CustomToast) {
      // The queue advances when the head toast is hidden, whether or not its view was attached.
      if (toasters.peek() == toaster) toasters.poll()
      if (toaster.mView != null) {
        if (toaster.mView!!.parent != null) {
          toaster.windowManager.removeView(toaster.mView)
        }
        // The view is cleared, so it cannot be reshown.
        toaster.mView = null
      }
    }
  }
}
