/*
 * Sets all four padding values of a view from the insets DetailDecor computes, replacing any
 * padding the view had before.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import android.view.View
import androidx.core.view.WindowInsetsCompat
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor

internal object StoryInsetsPadding : (View, WindowInsetsCompat) -> Unit {

  override fun invoke(targetView: View, windowInsetsCompat: WindowInsetsCompat) {
    val safeArea = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
    targetView.setPadding(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom)
  }
}
