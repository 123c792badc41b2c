/*
 * Offers only the four speed choices and shares the parent fragment's StoryDetailViewModel with
 * the other player panels. On creation it highlights the stored speed. Tapping a button writes the
 * new speed and then closes the panel through the activity's back handling, and a tap on the
 * background closes it the same way.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.SpeedSelectBinding2
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor

class StoryPlayVideoSpeedPanel : BaseFragment(R.layout.fragment_story_play_video_speed_panel) {

    private val storyPlayViewModel: StoryDetailViewModel by viewModels({ requireParentFragment() })
    private val viewBinding by viewBinding(SpeedSelectBinding2::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewAnimations.setInsetsListener(viewBinding.root) { targetView, windowInsetsCompat ->
            val insets = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
            targetView.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }
        viewBinding.root.background = DetailDecor.defaultBackground
        viewBinding.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // The speed is stored before the panel closes, so the view model already holds it once the
        // panel is gone.
        viewBinding.speed05.setOnClickListener {
            applyVideoSpeed(1)
            requireActivity().onBackPressed()
        }
        viewBinding.speed10.setOnClickListener {
            applyVideoSpeed(2)
            requireActivity().onBackPressed()
        }
        viewBinding.speed15.setOnClickListener {
            applyVideoSpeed(3)
            requireActivity().onBackPressed()
        }
        viewBinding.speed20.setOnClickListener {
            applyVideoSpeed(4)
            requireActivity().onBackPressed()
        }

        val videoSpeed = storyPlayViewModel.videoSpeed.value
        applyVideoSpeed(videoSpeed)
        // Clean mode is switched on whenever this panel's view is created.
        storyPlayViewModel.cleanMode.value = true
    }

    /**
     * Uses the same 1 to 4 code as the settings panel: only the matching button is activated, and
     * any value is written back to the view model.
     */
    private fun applyVideoSpeed(value: Int) {
        viewBinding.speed05.isActivated = value == 1
        viewBinding.speed10.isActivated = value == 2
        viewBinding.speed15.isActivated = value == 3
        viewBinding.speed20.isActivated = value == 4
        storyPlayViewModel.videoSpeed.value = value
    }
}
