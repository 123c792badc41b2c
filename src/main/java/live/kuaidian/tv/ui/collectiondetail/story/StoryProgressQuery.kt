/*
 * Returns the playback position as a fraction of the duration; for example, 30000 ms of 120000
 * gives 0.25.
 */
package live.kuaidian.tv.ui.collectiondetail.story

internal class StoryProgressQuery(private val fragment: StoryPlayFragment) : () -> Float {

  override fun invoke() =
      fragment.playerWrapper.exoPlayer.currentPosition.toFloat() / fragment.playerWrapper.exoPlayer.duration
}
