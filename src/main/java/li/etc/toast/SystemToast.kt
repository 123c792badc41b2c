/*
 * Wraps a platform Toast and forwards gravity, duration, show and cancel to it. Before Android O,
 * show first swaps the handler inside the toast's private mTN object for a HandlerWrapper. That
 * wrapper swallows exceptions thrown during message dispatch but leaves the handling itself to the
 * original handler. The reflected fields are looked up once per process, and if the lookup fails
 * they stay null and the toast is shown unwrapped.
 */
package li.etc.toast

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.widget.Toast
import java.lang.reflect.Field

/**
 * A Toast based view provider, also includes anti crash logic for problematic toasts
 */
class SystemToast(context: Context) : Toaster {

  internal val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)

  override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): Toaster {
    toast.setGravity(gravity, xOffset, yOffset)
    return this
  }

  override fun setDuration(duration: Int): Toaster {
    toast.duration = duration
    return this
  }

  override fun show() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) try {
      // A null field makes the !! throw here; the catch absorbs it, so toast.show still runs.
      val tn = tnField!!.get(toast)
      val preHandler = handlerField!!.get(tn) as Handler
      handlerField!!.set(tn, HandlerWrapper(preHandler))
    } catch (ignored: Exception) {
    }
    toast.show()
  }

  override fun cancel() {
    toast.cancel()
  }

  /**
   * Built with the no-argument Handler constructor, so it uses the Looper of the thread that calls
   * show.
   */
  private class HandlerWrapper(private val impl: Handler) : Handler() {

    override fun dispatchMessage(msg: Message) {
      try {
        super.dispatchMessage(msg)
      } catch (ignored: Exception) {
      }
    }

    override fun handleMessage(msg: Message) {
      impl.handleMessage(msg)
    }
  }

  companion object {

    private var tnField: Field? = null
    private var handlerField: Field? = null

    init {
      try {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          tnField = Toast::class.java.getDeclaredField("mTN")
          tnField!!.isAccessible = true
          handlerField = tnField!!.type.getDeclaredField("mHandler")
          handlerField!!.isAccessible = true
        }
      } catch (ignored: Exception) {
      }
    }
  }
}
