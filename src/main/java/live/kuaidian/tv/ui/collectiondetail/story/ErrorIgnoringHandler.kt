/*
 * Error callback that drops every Throwable it receives without logging or rethrowing it.
 */
package live.kuaidian.tv.ui.collectiondetail.story

internal object ErrorIgnoringHandler : (Throwable) -> Unit {

  override fun invoke(error: Throwable) {
    // no-op
  }
}
