/*
 * The fragment counterpart of InputDialog. onCreateDialog builds an inner InputFragmentDialog with
 * the input theme, and it takes the fragment's config once, when it is built. After
 * InputDialog.onCreate has applied transparency and dim, onWindowCreated and then onDialogCreated
 * run. show resets a counter shared with the fragment, so onDialogDismiss runs once per show
 * however many times dismiss is called.
 */
package live.kuaidian.tv.ui.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialogFragment
import kotlin.ReplaceWith
import li.etc.skycommons.os.WindowStyler
import live.kuaidian.tv.R

abstract class InputDialogFragment : AppCompatDialogFragment() {

    private var dismissCount = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return InputFragmentDialog(requireContext(), theme)
    }

    @Deprecated("系统周期不精准", replaceWith = ReplaceWith("onDialogDismiss"))
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Overrides must call super, or the keyboard resize mode and the system bar styling below are
     * lost.
     */
    @CallSuper
    protected open fun onWindowCreated(window: Window) {
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input fields stay
        // above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        WindowStyler.setSystemBars(window)
    }

    protected open fun onDialogCreated(dialog: Dialog) {}

    protected open fun onDialogDismiss(dialog: Dialog) {}

    protected abstract fun getConfig(): InputDialog.InputDialogConfig

    @StyleRes
    override fun getTheme(): Int {
        return R.style.v1_dialog_input
    }

    private inner class InputFragmentDialog(context: Context, @StyleRes theme: Int) :
        InputDialog(context, theme) {
        /**
         * Calls the fragment's getConfig once per dialog, so every read in InputDialog.onCreate
         * sees this one object.
         */
        private val config = this@InputDialogFragment.getConfig()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.let {
                onWindowCreated(it)
            }
            onDialogCreated(this)
        }

        override fun show() {
            dismissCount = 0
            super.show()
        }

        override fun dismiss() {
            // The first dismiss after a show sees 0 and runs the hook; later calls see 1 or more
            // and only close the dialog.
            if (dismissCount == 0) {
                onDialogDismiss(this)
            }
            dismissCount++
            super.dismiss()
        }

        override fun getConfig(): InputDialog.InputDialogConfig {
            return config
        }
    }
}
