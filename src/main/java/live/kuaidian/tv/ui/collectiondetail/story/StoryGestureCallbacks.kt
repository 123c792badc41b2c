/*
 * Supplies the gesture listener's five callbacks, each a small object bound to the same fragment.
 * A single tap toggles clean mode, and the others handle brightness, volume, seeking and speed
 * play. Because they are vars, each callback can be replaced.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import live.kuaidian.tv.ui.collectiondetail.component.GestureController.GestureListener

class StoryGestureCallbacks(private val fragment: StoryPlayFragment) : GestureListener {

  override var onSingleTap: () -> Unit = CleanModeToggle(fragment)

  override var updateBrightness: (Float, Boolean) -> Unit = BrightnessUpdater(fragment)

  override var updateVolume: (Float, Boolean) -> Unit = VolumeUpdater(fragment)

  override var updateProgress: (Float, Boolean) -> Unit = ProgressUpdater(fragment)

  override var updateSpeedPlay: (Boolean) -> Unit = SpeedPlayToggle(fragment)
}
