/*
 * Flips the clean mode flag, treating an unset value as false, so the first call sets true.
 */
package live.kuaidian.tv.ui.collectiondetail.story

internal class CleanModeToggle(private val fragment: StoryPlayFragment) : () -> Unit {

  override fun invoke() {
    fragment.storyViewModel.cleanMode.value = !(fragment.storyViewModel.cleanMode.value ?: false)
  }
}
