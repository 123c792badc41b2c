/*
 * Switches temporary speed play on or off. The speed hint is shown only if the player UI child
 * fragment exists, but the speed change happens either way.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import com.google.android.exoplayer2.PlaybackParameters
import live.kuaidian.tv.ui.collectiondetail.story.playerUI.StoryPlayerUiFragment

internal class SpeedPlayToggle(private val fragment: StoryPlayFragment) : (Boolean) -> Unit {

  override fun invoke(show: Boolean) {
    (fragment.childFragmentManager.findFragmentById(
        fragment.viewBinding.playerUiContainer.id
    ) as? StoryPlayerUiFragment)
        ?.gestureUiComponent
        ?.showSpeedHint(show)
    if (show) {
      // Speed play: vibrate and switch player and danmaku to 1.5x
      fragment.vibratorLazy.value.vibrate(100)
      // The player and the danmaku are both set to 1.5x so the comments keep pace with the video.
      fragment.playerWrapper.setPlaybackParameters(PlaybackParameters(1.5F))
      fragment.danmakuComponentLazy.value.speed = 1.5F
    } else {
      // Releasing restores the speed stored in the view model.
      fragment.applyPlaybackSpeed(fragment.storyViewModel.videoSpeed.value)
    }
  }
}
