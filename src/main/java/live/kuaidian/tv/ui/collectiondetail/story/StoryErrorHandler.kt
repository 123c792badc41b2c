package live.kuaidian.tv.ui.collectiondetail.story

import live.kuaidian.tv.tools.feedback.Toaster

internal class StoryErrorHandler(private val fragment: StoryPlayFragment) : (String, Int) -> Unit {

  override fun invoke(message: String, code: Int) {
    // Only code 100 replaces the screen with the error fragment. Every other code shows a passing
    // message.
    if (code == 100) {
      fragment.showErrorFragment("$message,code($code)")
    } else {
      Toaster.showToast(message)
    }
  }
}
