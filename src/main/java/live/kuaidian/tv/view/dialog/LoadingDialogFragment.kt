/*
 * Shows at most one transparent loading dialog per FragmentManager, found again by its class name
 * used as tag, and closes it however early the close request comes. show adds it with an
 * asynchronous, state-loss-tolerant commit, so a dismiss right afterwards may find nothing yet or
 * may find a fragment not yet resumed. dismiss covers these cases by posting a retry to the main
 * thread or by setting needDismiss, which onResume acts on.
 */
package live.kuaidian.tv.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseDialogFragment2
import live.kuaidian.tv.ui.base.ConfigurableDialog

class LoadingDialogFragment : BaseDialogFragment2() {

    companion object {
        /**
         * Argument key for the cancelable flag; the fragment framework keeps arguments across
         * recreation, so onViewCreated reads the flag from there.
         */
        private const val BUNDLE_CANCELABLE = "LoadingDialogFragment.bundle_cancelable"

        private fun createInstance(cancelable: Boolean): LoadingDialogFragment {
            val instance = LoadingDialogFragment()
            instance.arguments = Bundle().apply {
                putBoolean(BUNDLE_CANCELABLE, cancelable)
            }
            return instance
        }

        fun show(fm: FragmentManager?, cancelable: Boolean) {
            var f = fm?.findFragmentByTag(LoadingDialogFragment::class.java.name)
            // A dialog already under the tag is left alone, even if its cancelable value differs
            // from the one passed here; a null manager does nothing.
            if (fm != null && f == null) {
                val instance = createInstance(cancelable)
                fm.beginTransaction()
                    .add(instance, LoadingDialogFragment::class.java.name)
                    .commitAllowingStateLoss()
            }
        }

        /**
         * If the dialog is not yet resumed it cannot be dismissed reliably, so the request is
         * recorded in needDismiss and carried out in onResume. A dialog whose add show() committed
         * has not run yet is looked up again once the main thread has run it.
         */
        fun dismiss(fm: FragmentManager?) {
            val fragment = fm?.findFragmentByTag(LoadingDialogFragment::class.java.name)

            if (fragment is LoadingDialogFragment) {
                if (fragment.isResumed) {
                    fragment.dismissAllowingStateLoss()
                } else {
                    // fragment not resumed quick enough, delay the dismissing operation.
                    fragment.needDismiss = true
                }
            } else if (fm != null) {
                Handler(Looper.getMainLooper()).post {
                    if (fm.findFragmentByTag(LoadingDialogFragment::class.java.name) != null) dismiss(fm)
                }
            }
        }
    }

    /**
     * Set by dismiss for a dialog not yet resumed; onResume reads and resets it.
     */
    var needDismiss = false

    override fun getConfig(): ConfigurableDialog.DialogConfig {
        return ConfigurableDialog.DialogConfig.Builder()
            .transparent().config
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applied once the view exists; the value comes from the cancelable argument passed to
        // show.
        isCancelable = requireArguments().getBoolean(BUNDLE_CANCELABLE)
    }

    override fun onResume() {
        super.onResume()
        // handle dismiss task.
        if (needDismiss) {
            // Reset before dismissing so the request is carried out only once.
            needDismiss = false
            dismissAllowingStateLoss()
        }
    }
}
