/*
 * Detects the soft keyboard opening and closing for a root view and reports it with a bottom
 * padding equal to the keyboard height. On API 21 and later, install attaches a window insets
 * listener that compares the IME's visibility with the last reported state. On older versions it
 * watches root height changes instead and reports each large change. Both paths write the shared
 * imeVisible flag. Separately, the companion functions focus an EditText and show or hide the
 * keyboard through InputMethodManager.
 */
package live.kuaidian.tv.view.keyboard

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.view.ViewUtils
import kotlin.math.abs
import kotlin.math.max

/**
 * Tracks soft keyboard visibility and helps showing or hiding the keyboard
 */
class ImeHelper(private val callback: ImeListener) {

    /**
     * Last reported keyboard state, written by both the insets listener and the fallback layout
     * listener.
     */
    var imeVisible = false
    /**
     * Root height from the previous layout pass; -1 means no baseline has been recorded yet.
     */
    private var lastRootHeight = -1
    private val insetsListener = OnApplyWindowInsetsListener { _, insets ->
        callback.onApplyWindowInsetsListener(insets)
        // The IME inset includes the navigation bar, so the bar is subtracted and the result
        // clamped at zero: an IME bottom of 900 px with a 120 px navigation bar gives 780 px of
        // padding.
        val navbarSize = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val padding = max(
            insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - navbarSize, 0
        )

        val currentIsVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        // Only a change in visibility is reported, so repeated inset passes while the keyboard
        // stays open do not call the listener again.
        if (imeVisible == currentIsVisible) {
        } else {
            imeVisible = currentIsVisible
            callback.softKeyBoardChangeListener(currentIsVisible, padding)
        }

        // Returning the insets unconsumed leaves them available to the child views.
        insets
    }

    /**
     * Attaches the window insets listener to [rootView] while it is attached to a window
     */
    fun install(rootView: View) {
        // When the view is not yet attached, the listener is set from a one-shot attach callback
        // that removes itself.
        if (ViewCompat.isAttachedToWindow(rootView)) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener)
        } else {
            rootView.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        rootView.removeOnAttachStateChangeListener(this)
                        ViewCompat.setOnApplyWindowInsetsListener(v, insetsListener)
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
        }

        // If the view is already attached, a one-shot detach callback clears the listener when the
        // view leaves its window.
        if (!ViewCompat.isAttachedToWindow(rootView)) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, null)
        } else {
            rootView.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewDetachedFromWindow(v: View) {
                        rootView.removeOnAttachStateChangeListener(this)
                        ViewCompat.setOnApplyWindowInsetsListener(v, null)
                    }

                    override fun onViewAttachedToWindow(v: View) {}
                })
        }

        // Fallback based on root height changes when window insets are unavailable
        if (!INSETS_API_AVAILABLE) {

            rootView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                val measuredHeight = view.measuredHeight
                if (measuredHeight < 0) {
                    return@addOnLayoutChangeListener
                }

                // The first measured layout only records the baseline height.
                if (lastRootHeight < 0) {
                    lastRootHeight = measuredHeight
                    return@addOnLayoutChangeListener
                } else {
                    val heightDiff = lastRootHeight - measuredHeight
                    // No change at all, or a change of exactly the status bar height, is ignored
                    // without moving the baseline.
                    if (heightDiff == 0 || abs(heightDiff) == ScreenUtils.getStatusBarHeight()) {
                        return@addOnLayoutChangeListener
                    }

                    lastRootHeight = measuredHeight

                    // Changes under 80 dp still move the baseline but are not reported.
                    if (abs(heightDiff) < ViewUtils.dpToPx(KEYBOARD_MIN_THRESHOLD_HEIGHT.toFloat())) {
                        return@addOnLayoutChangeListener
                    }

                    // A shrinking root means the keyboard opened: going from 1800 px to 1100 px
                    // gives a diff of 700, reported as visible with padding 700. Growing back
                    // gives a negative diff, so padding 0 and hidden.
                    val padding = max(heightDiff, 0)
                    imeVisible = padding > 0
                    callback.softKeyBoardChangeListener(imeVisible, padding)
                }

            }
        }
    }

    /**
     * Callbacks are supplied as function-typed properties that the helper reads each time an event
     * arrives.
     */
    interface ImeListener {

        /**
         * Invoked with true if keyboard is visible, false otherwise, and the bottom padding
         * which is the keyboard height. Can be set in root view or shiftable bottom view.
         */
        val softKeyBoardChangeListener: (Boolean, Int) -> Unit

        /**
         * Invoked whenever window insets are applied
         */
        val onApplyWindowInsetsListener: (WindowInsetsCompat) -> Unit
    }

    companion object {

        private val INSETS_API_AVAILABLE: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        // Minimum root height change, in dp, treated as a keyboard toggle
        private const val KEYBOARD_MIN_THRESHOLD_HEIGHT = 80

        /**
         * Automatically shows keyboard on editView using IME
         */
        @JvmStatic
        fun requestKeyboard(editView: EditText) {
            editView.isFocusable = true
            editView.isFocusableInTouchMode = true
            editView.requestFocus()
            // Posting defers showSoftInput to a later pass of the main thread, after the focus
            // change above.
            editView.post { showKeyboard(editView) }
        }

        @JvmStatic
        fun hideKeyboard(view: View) {
            val imm =
                view.context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        private fun showKeyboard(editView: EditText) {
            val imm =
                editView.context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editView, 0)
        }

        /**
         * Reports whether the insets-based path is used instead of the height fallback.
         */
        fun isWindowInsetAvailable() = INSETS_API_AVAILABLE
    }
}
