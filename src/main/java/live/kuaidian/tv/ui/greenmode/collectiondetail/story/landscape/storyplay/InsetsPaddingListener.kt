/*
 * Applies the padding that DetailDecor computes from window insets to the view the insets arrive
 * on.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay

import android.view.View
import androidx.core.view.WindowInsetsCompat
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor

internal object InsetsPaddingListener : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(targetView: View, windowInsetsCompat: WindowInsetsCompat) {
        val insets = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
        // Replaces all four paddings, so any padding set in the layout is overwritten.
        targetView.setPadding(insets.left, insets.top, insets.right, insets.bottom)
    }
}
