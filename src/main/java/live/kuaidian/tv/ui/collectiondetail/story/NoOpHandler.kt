/*
 * Callback that accepts any value, including null, and does nothing with it.
 */
package live.kuaidian.tv.ui.collectiondetail.story

object NoOpHandler : (Any?) -> Unit {

  override fun invoke(value: Any?) {
    // no-op
  }
}
