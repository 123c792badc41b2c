/*
 * Shows toasts through ToastFacade from a string or a string resource and skips null or empty
 * text; the last toast and its show time are kept for the next call.
 */
package live.kuaidian.tv.tools.feedback

import android.os.SystemClock
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import li.etc.toast.ToastFacade
import live.kuaidian.tv.App

object Toaster {
    private var currentToast: li.etc.toast.Toaster? = null
    private var lastShownTime: Long = 0

    @JvmStatic
    fun showToast(@StringRes res: Int) = showToast(App.context.getString(res))

    @JvmStatic
    fun showToast(msg: String?) = showToast(msg as CharSequence?)

    @MainThread
    private fun showToast(text: CharSequence?) = when {
        text.isNullOrEmpty() -> Unit
        else -> {
            // 与上一个 Toast 间隔太近时，先取消上一个
            currentToast?.takeIf {
                val dt = SystemClock.uptimeMillis() - lastShownTime
                // Under 4000 ms of uptime counts as too close: if the last toast was shown at
                // 10000, a call at 12500 cancels it, while a call at 15000 leaves it.
                dt < 4_000
            }?.cancel()
            lastShownTime = SystemClock.uptimeMillis()
            currentToast = ToastFacade.makeText(App.context, text)
            currentToast?.show()
        }
    }
}
