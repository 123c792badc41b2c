/*
 * Shows the brightness overlay in the player UI child fragment and hides the other gesture
 * overlays first. Nothing happens when that child fragment is missing or is not a
 * StoryPlayerUiFragment.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import androidx.core.view.isVisible
import live.kuaidian.tv.ui.collectiondetail.story.playerUI.StoryPlayerUiFragment

internal class BrightnessUpdater(private val fragment: StoryPlayFragment) : (Float, Boolean) -> Unit {

  override fun invoke(value: Float, autoHide: Boolean) {
    (fragment.childFragmentManager.findFragmentById(
        fragment.viewBinding.playerUiContainer.id
    ) as? StoryPlayerUiFragment)
        ?.gestureUiComponent
        ?.let { component ->
          component.hideAll()
          // The value is scaled to 0–100 and truncated, so 0.357 becomes progress 35.
          component.viewBinding.brightnessProgressBar.progress = (value * 100.0F).toInt()
          component.viewBinding.brightnessLayout.apply {
            alpha = 1.0F
            isVisible = true
            if (autoHide) {
              // The overlay stays fully visible unless autoHide is set.
              animate().alpha(0.0F).setStartDelay(100L).setDuration(200L).start()
            }
          }
        }
  }
}
