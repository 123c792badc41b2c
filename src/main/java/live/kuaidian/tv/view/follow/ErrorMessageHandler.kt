/*
 * Passes each error message it receives to a toast.
 */
package live.kuaidian.tv.view.follow

import live.kuaidian.tv.tools.feedback.Toaster

internal object ErrorMessageHandler : (String) -> Unit {
    override fun invoke(message: String) {
        Toaster.showToast(message)
    }
}
