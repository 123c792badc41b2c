/*
 * Shows the volume overlay in the player UI child fragment and hides the other gesture overlays
 * first. Nothing happens when that child fragment is missing or has another type.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import androidx.core.view.isVisible
import live.kuaidian.tv.ui.collectiondetail.story.playerUI.StoryPlayerUiFragment

internal class VolumeUpdater(private val fragment: StoryPlayFragment) : (Float, Boolean) -> Unit {

  override fun invoke(value: Float, autoHide: Boolean) {
    (fragment.childFragmentManager.findFragmentById(
        fragment.viewBinding.playerUiContainer.id
    ) as? StoryPlayerUiFragment)
        ?.gestureUiComponent
        ?.let { component ->
          component.hideAll()
          // The value is scaled to 0–100 and truncated, so 0.999 becomes 99.
          component.viewBinding.volumeProgressBar.progress = (value * 100.0F).toInt()
          component.viewBinding.volumeLayout.apply {
            alpha = 1.0F
            isVisible = true
            if (autoHide) {
              // With autoHide, the overlay waits 100 ms and then fades out over 200 ms.
              animate().alpha(0.0F).setStartDelay(100L).setDuration(200L).start()
            }
          }
        }
  }
}
