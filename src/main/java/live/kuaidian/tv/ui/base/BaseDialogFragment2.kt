/*
 * Hosts a dialog fragment whose dialog is a ConfigurableDialog: onCreateDialog builds an inner
 * FragmentDialog with the fragment's theme, and that dialog takes its window settings from the
 * fragment's getConfig once, when it is built. After the base onCreate has applied that config,
 * the dialog calls onWindowCreated and then onDialogCreated. show resets a counter shared with the
 * fragment, and dismiss uses it so that onDialogDismiss runs once per show.
 */
package live.kuaidian.tv.ui.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialogFragment
import kotlin.ReplaceWith
import live.kuaidian.tv.R

abstract class BaseDialogFragment2 : AppCompatDialogFragment() {

    /**
     * Counts dismiss calls since the last show, so 0 means onDialogDismiss has not yet run for
     * this showing.
     */
    private var dismissCount = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FragmentDialog(requireContext(), theme)
    }

    @Deprecated("系统周期不精准", replaceWith = ReplaceWith("onDialogDismiss"))
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    protected open fun onWindowCreated(window: Window) {}
    protected open fun onDialogCreated(dialog: Dialog, savedInstanceState: Bundle?) {}
    protected open fun onDialogDismiss(dialog: Dialog) {}

    protected abstract fun getConfig(): ConfigurableDialog.DialogConfig

    @StyleRes
    override fun getTheme(): Int {
        return R.style.v1_dialog
    }

    private inner class FragmentDialog(context: Context, theme: Int) :
        ConfigurableDialog(context, theme) {
        /**
         * Calls the fragment's getConfig once per dialog, so every getConfig read in
         * ConfigurableDialog sees this one object.
         */
        private val config = this@BaseDialogFragment2.getConfig()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.let {
                onWindowCreated(it)
            }
            onDialogCreated(this, savedInstanceState)
        }

        override fun show() {
            dismissCount = 0
            super.show()
        }

        override fun dismiss() {
            // Two dismiss calls after one show leave the count at 0 and then 1, so the hook runs
            // on the first call only.
            if (dismissCount == 0) {
                onDialogDismiss(this)
            }
            dismissCount++
            super.dismiss()
        }

        override fun getConfig(): ConfigurableDialog.DialogConfig {
            return config
        }
    }
}
