/*
 * Moves the player view clear of the top and bottom of the safe area by setting its margins. The
 * insets are computed from the view the listener is called with, not from the player view.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor

internal class StoryPlayerInsets(private val fragment: StoryPlayFragment) : (View, WindowInsetsCompat) -> Unit {

  override fun invoke(view: View, windowInsetsCompat: WindowInsetsCompat) {
    val safeArea = DetailDecor.getSafeAreaInsets(view, windowInsetsCompat)
    fragment.viewBinding.playerView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
      // Left and right margins are not changed.
      topMargin = safeArea.top
      bottomMargin = safeArea.bottom
    }
  }
}
