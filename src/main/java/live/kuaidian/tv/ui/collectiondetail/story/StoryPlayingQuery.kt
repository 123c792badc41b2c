/*
 * Reports whether the fragment's ExoPlayer is playing right now, checked again on each call.
 */
package live.kuaidian.tv.ui.collectiondetail.story

internal class StoryPlayingQuery(private val fragment: StoryPlayFragment) : () -> Boolean {

  override fun invoke() = fragment.playerWrapper.exoPlayer.isPlaying
}
