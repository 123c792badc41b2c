/*
 * Rx error callback that only prints the throwable's stack trace.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.playerUI

internal object ErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
