/*
 * Callback that asks the fragment to update its clean mode timer.
 */
package live.kuaidian.tv.ui.collectiondetail.story

internal class StoryFragmentAction(private val fragment: StoryPlayFragment) : () -> Unit {

  override fun invoke() {
    fragment.updateCleanModeTimer()
  }
}
