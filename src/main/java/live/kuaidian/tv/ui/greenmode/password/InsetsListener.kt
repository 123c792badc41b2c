/*
 * Applies window insets to the green mode screen. It sets the navigation bar colour to
 * transparent, moves the toolbar below the status bar, and lifts the declaration view above the
 * navigation bar plus 30dp.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.os.WindowStyler
import live.kuaidian.tv.App

internal class InsetsListener(private val fragment: GreenModeFragment) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(view: View, insets: WindowInsetsCompat) {
        WindowStyler.setNavigationBarColor(fragment.requireActivity().window, ContextCompat.getColor(App.context, android.R.color.transparent))
        // The status bar height is read ignoring visibility, so the toolbar margin stays the same
        // even while the bar is hidden.
        val topInset = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        with(fragment.viewBinding) {
            with(toolbar) {
                with(layoutParams as ViewGroup.MarginLayoutParams) {
                    topMargin = topInset
                    layoutParams = this
                }
            }
            with(declarationView) {
                with(layoutParams as ViewGroup.MarginLayoutParams) {
                    bottomMargin = bottomInset + ViewUtils.dpToPx(30f)
                    layoutParams = this
                }
            }
        }
    }
}
