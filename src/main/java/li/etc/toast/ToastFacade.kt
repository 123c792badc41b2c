/*
 * Picks a Toaster implementation once per process and forwards every call to it. Notification
 * settings are read only on KitKat up to but not including Nougat, and every other version uses
 * the platform toast. When notifications are off, a CustomToast is used instead. It carries the
 * platform toast's default view with the text filled in, placed at the bottom with a 64dp offset.
 */
package li.etc.toast

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat

/**
 * A convenient facade for building Toaster instances
 */
class ToastFacade private constructor(
  context: Context,
  text: CharSequence,
  duration: Int,
) : Toaster {

  /**
   * This init block is declared before delegate, so it runs first and useSystemToast is set by the
   * time delegate is chosen. The flag is cached in the companion for every later instance.
   */
  init {
    // Below Android N, fall back to a window toast when notifications are disabled
    if (!notificationsChecked) {
      notificationsChecked = true
      var enabled = true
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        val applicationContext = context.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          enabled = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
        }
      }
      useSystemToast = enabled
    }
  }

  /**
   * In the custom branch at density 2.0, the bottom offset is 64 × 2 + 0.5 = 128.5, which
   * truncates to 128 px.
   */
  private val delegate = if (useSystemToast) {
    SystemToast(context).apply { toast.setText(text) }.setDuration(duration)
  } else {
    CustomToast(context).let {
      // The platform toast is built only to borrow its default layout: its message TextView gets
      // the text, and the view becomes mView. If the view is null, the CustomToast has nothing to
      // add to the window.
      val toast = Toast.makeText(it.mContext, text, Toast.LENGTH_SHORT)
      val view = toast.view
      if (view != null) {
        view.findViewById<TextView>(android.R.id.message)!!.text = text
        it.mView = view
      }
      it.setDuration(duration)
    }.setGravity(
      Gravity.BOTTOM,
      0,
      // 64dp bottom offset in pixels
      (Resources.getSystem().displayMetrics.density * 64 + 0.5f).toInt()
    )
  }

  /**
   * This returns the delegate rather than the facade, so further chained calls go straight to the
   * delegate.
   */
  override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): Toaster {
    return delegate.setGravity(gravity, xOffset, yOffset)
  }

  override fun setDuration(duration: Int): Toaster {
    return delegate.setDuration(duration)
  }

  override fun show() {
    delegate.show()
  }

  override fun cancel() {
    delegate.cancel()
  }

  companion object {

    private var useSystemToast = false
    private var notificationsChecked = false

    @JvmStatic
    fun makeText(context: Context, text: CharSequence): Toaster {
      // The constructor is private, so this is the only way to build one, and the duration always
      // starts as LENGTH_SHORT.
      return ToastFacade(context, text, Toast.LENGTH_SHORT)
    }
  }
}
