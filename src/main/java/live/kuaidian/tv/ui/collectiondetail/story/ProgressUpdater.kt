/*
 * Passes a gesture's seek fraction and its finished flag unchanged to the fragment's seekTo.
 */
package live.kuaidian.tv.ui.collectiondetail.story

internal class ProgressUpdater(private val fragment: StoryPlayFragment) : (Float, Boolean) -> Unit {

  override fun invoke(progress: Float, finished: Boolean) {
    fragment.seekTo(progress, finished)
  }
}
