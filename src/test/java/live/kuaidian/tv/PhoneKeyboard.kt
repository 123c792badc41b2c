/*
 * showSoftInput records the requesting view's root window in the shared shownOn and turns the IME
 * inset on for that window. hideSoftInputFromWindow ignores the token and turns the inset off on
 * whichever window was recorded. Both then call the superclass, so ShadowInputMethodManager keeps
 * its own record of the keyboard. Because shownOn lives in the companion, it is shared across
 * shadow instances. It is held weakly, so a destroyed window can still be collected.
 */
package live.kuaidian.tv

import android.os.IBinder
import android.os.ResultReceiver
import android.view.InsetsSource
import android.view.InsetsState
import android.view.View
import android.view.ViewRootImpl
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import java.lang.ref.WeakReference
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/**
 * The phone's soft keyboard: when the app shows the soft input, the keyboard rises at the foot of
 * the window that asked for it, and it leaves when the app hides it. As on a phone, the window gets
 * (or loses) the keyboard's inset and is laid out again. Used by the start command
 * (`@Config(shadows = …)`).
 */
@Implements(InputMethodManager::class)
class PhoneKeyboard : ShadowInputMethodManager() {

    @Implementation
    override fun showSoftInput(view: View?, flags: Int, resultReceiver: ResultReceiver?): Boolean {
        // A view that is not attached to a window has no root, so it gets no inset.
        view?.viewRootImpl?.let {
            shownOn = WeakReference(it)
            inset(it, true)
        }
        return super.showSoftInput(view, flags, resultReceiver)
    }

    @Implementation
    override fun hideSoftInputFromWindow(windowToken: IBinder?, flags: Int, resultReceiver: ResultReceiver?): Boolean {
        // When nothing is recorded as shown, hiding changes no insets.
        shownOn?.get()?.let { inset(it, false) }
        shownOn = null
        return super.hideSoftInputFromWindow(windowToken, flags, resultReceiver)
    }

    private fun inset(root: ViewRootImpl, shown: Boolean) {
        val screen = root.view?.resources?.displayMetrics ?: return
        // The inset is set on a copy of the controller's current state, then handed back to the
        // controller whole.
        val state = InsetsState(root.insetsController.state, true)
        state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
            .setFrame(0, screen.heightPixels - (KEYBOARD_DP * screen.density).toInt(), screen.widthPixels, screen.heightPixels)
            .setVisible(shown)
        // onStateChanged makes the controller dispatch the new insets, which triggers the window's
        // new layout.
        root.insetsController.onStateChanged(state)
    }

    companion object {
        private const val KEYBOARD_DP = 260
        private var shownOn: WeakReference<ViewRootImpl>? = null
    }
}
