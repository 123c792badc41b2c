/*
 * Error-message callback for the fragment's request; shows each message as a toast.
 */
package live.kuaidian.tv.ui.greenmode.password

import live.kuaidian.tv.tools.feedback.Toaster

internal object ShowMessage : (String) -> Unit {
    override fun invoke(message: String) {
        Toaster.showToast(message)
    }
}
