/*
 * Gives the gesture controller two queries on the fragment's player. Each query reads the player
 * again every time it is called.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import live.kuaidian.tv.ui.collectiondetail.component.GestureController.StoryPlayerStateProvider

class StoryPlaybackState(private val fragment: StoryPlayFragment) : StoryPlayerStateProvider {

  override var progress: () -> Float = StoryProgressQuery(fragment)

  override var isPlaying: () -> Boolean = StoryPlayingQuery(fragment)
}
