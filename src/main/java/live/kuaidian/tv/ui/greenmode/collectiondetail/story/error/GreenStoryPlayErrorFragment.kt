/*
 * Full-screen error page for a story that fails to play, showing a message passed in its
 * arguments; both of its buttons leave through the activity's back press.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.error

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.EmptyStateBinding
import live.kuaidian.tv.ui.base.BaseFragment

class GreenStoryPlayErrorFragment : BaseFragment(R.layout.fragment_green_story_play_error) {

    private val viewBinding by viewBinding(EmptyStateBinding::bind)

    companion object {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status-bar inset ignores visibility, so the top padding stays reserved even while
        // the bar is hidden, whereas the bottom padding follows the navigation bar as currently
        // shown.
        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.setPadding(v.paddingLeft, top, v.paddingRight, bottom)
        }
        // Arguments must be set or requireArguments throws; a missing bundle_message key falls
        // back to the built-in default text.
        val message = requireArguments().getString("bundle_message") ?: "糟糕，本集出现问题了"
        viewBinding.close.setOnClickListener(::onBackClick)
        viewBinding.done.setOnClickListener(::onCloseClick)
        viewBinding.emptyTitleView.text = message
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onCloseClick(view: View) {
        requireActivity().onBackPressed()
    }
}
