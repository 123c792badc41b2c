/*
 * Adapts an optional index callback to an (index, id) listener, forwarding the index and dropping
 * the id.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.dialog

class PlaybackSpeedPopupCallback(private val callback: ((Int) -> Unit)?) : (Int, Int) -> Unit {

  override fun invoke(index: Int, id: Int) {
    callback?.invoke(index)
  }
}
