package li.etc.mediapicker

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import li.etc.skycommons.view.ViewUtils

/**
 * Applies window inset padding to the toolbar, recycler view, and bottom bar.
 * The navigation bar inset goes to the bottom bar when it is shown, else to the recycler view.
 */
internal class WindowInsetsHandler(private val activity: PickerActivity) : (View, WindowInsetsCompat) -> Unit {
    /**
     * Reads the insets on every dispatch, so a bottom bar that is shown or hidden later only gets
     * correct spacing after insets are applied again.
     */
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        val binding = activity.viewBinding
        // Push the toolbar below the status bar
        val toolbar = binding.toolbar
        (toolbar.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Ignoring visibility keeps the toolbar margin steady even when the status bar is
            // temporarily hidden.
            topMargin = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
        }.also { toolbar.layoutParams = it }
        // Add bottom inset for navigation bar
        val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val bottomBar = binding.cardLayout
        // Only one of the two views takes the navigation inset; the other view's earlier value is
        // not reset here.
        if (bottomBar.isVisible) {
            // Bottom bar shown: lift it above the navigation bar
            bottomBar.apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = navBottom
                }.also { layoutParams = it }
            }
        } else {
            // Bottom bar hidden: add padding to the recycler view
            binding.recyclerView.apply {
                // Keeps 3dp of side padding and the current top padding; only the bottom padding
                // follows the navigation bar.
                setPadding(ViewUtils.dpToPx(3f), paddingTop, ViewUtils.dpToPx(3f), navBottom)
            }
        }
    }
}
