/*
 * Shows an error overlay whose title comes from the "bundle_message" argument, or a fixed fallback
 * text when that key is missing. Both buttons of the empty-state layout go back through the host
 * activity. Window insets pad the root so the content clears the status and navigation bars.
 */
package live.kuaidian.tv.ui.collectiondetail.story.error

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.EmptyStateBinding
import live.kuaidian.tv.ui.base.BaseFragment

/**
 * 剧情页异常信息遮罩
 */
class StoryPlayErrorFragment : BaseFragment(R.layout.fragment_story_play_error) {

    private val viewBinding by viewBinding(ErrorViewBinder)

    companion object {

        private fun onPrimaryClick(fragment: StoryPlayErrorFragment, view: View) {
            fragment.requireActivity().onBackPressed()
        }

        private fun onSecondaryClick(fragment: StoryPlayErrorFragment, view: View) {
            fragment.requireActivity().onBackPressed()
        }
    }

    private object ErrorViewBinder : (View) -> EmptyStateBinding {

        override fun invoke(view: View) = EmptyStateBinding.bind(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewAnimations.setInsetsListener(viewBinding.root, StatusNavPaddingApplier)
        // requireArguments throws if the fragment was created without arguments, while a missing
        // or null key yields the fallback text.
        val errorInfo =
            requireArguments().getString("bundle_message") ?: "糟糕，本集出现问题了"
        viewBinding.apply {
            close.setOnClickListener { onPrimaryClick(this@StoryPlayErrorFragment, it) }
            done.setOnClickListener { onSecondaryClick(this@StoryPlayErrorFragment, it) }
            emptyTitleView.text = errorInfo
        }
    }

    private object StatusNavPaddingApplier : (View, WindowInsetsCompat) -> Unit {

        override fun invoke(targetView: View, windowInsetsCompat: WindowInsetsCompat) {
            // The status bar is read ignoring visibility, so the top padding stays put while that
            // bar is hidden; the navigation inset drops to zero when its bar hides.
            val statusBarHeight = windowInsetsCompat.getInsetsIgnoringVisibility(
                WindowInsetsCompat.Type.statusBars()
            ).top
            val navBarHeight = windowInsetsCompat.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            ).bottom

            // Only top and bottom are replaced on each insets pass; left and right are kept, so
            // repeated passes don't add up.
            targetView.setPadding(
                targetView.paddingLeft, statusBarHeight,
                targetView.paddingRight, navBarHeight,
            )
        }
    }
}
