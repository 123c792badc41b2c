/*
 * Shows a speed-only picker over the story player and shares the parent fragment's StoryViewModel,
 * so the chosen speed reaches the player. On creation it highlights the current speed and sets
 * clean mode on. Picking a speed stores it and then goes back through the activity, so one tap
 * both applies the speed and closes the panel. Tapping the backdrop closes the panel without any
 * change.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.SpeedSelectBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel

class GreenStoryPlayVideoSpeedPanel :
    BaseFragment(R.layout.fragment_green_story_play_video_speed_panel) {

    private val viewBinding by viewBinding(SpeedSelectBinding::bind)
    /**
     * Parent-scoped, so this is the same instance the player fragment observes.
     */
    private val storyViewModel by viewModels<StoryViewModel>(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.root.apply {
            ViewAnimations.setInsetsListener(this) { v, insets ->
                val paddingInsets = DetailDecor.getPaddingInsets(v, insets)
                v.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom)
            }
            background = DetailDecor.defaultBackground
            setOnClickListener(::onRootClicked)
        }

        viewBinding.apply {
            speed05.setOnClickListener(::onSpeedOneSelected)
            speed10.setOnClickListener(::onSpeedTwoSelected)
            speed15.setOnClickListener(::onSpeedThreeSelected)
            speed20.setOnClickListener(::onSpeedFourSelected)
        }

        // Re-stores the current value while highlighting it, so opening the panel alone leaves the
        // speed as it was.
        applyVideoSpeed(storyViewModel.videoSpeed.value)
        storyViewModel.cleanMode.value = true
    }

    private fun onRootClicked(view: View?) {
        requireActivity().onBackPressed()
    }

    private fun onSpeedOneSelected(view: View?) {
        // The speed is stored before going back, so it is in the model before the panel closes.
        applyVideoSpeed(1)
        requireActivity().onBackPressed()
    }

    private fun onSpeedTwoSelected(view: View) {
        applyVideoSpeed(2)
        requireActivity().onBackPressed()
    }

    private fun onSpeedThreeSelected(view: View) {
        applyVideoSpeed(3)
        requireActivity().onBackPressed()
    }

    private fun onSpeedFourSelected(view: View?) {
        applyVideoSpeed(4)
        requireActivity().onBackPressed()
    }

    /**
     * The index runs from 1 to 4 and maps in order to the four speed views; for example, 2
     * activates only speed10, and any other value leaves none highlighted.
     */
    private fun applyVideoSpeed(speed: Int) {
        viewBinding.apply {
            speed05.isActivated = speed == 1
            speed10.isActivated = speed == 2
            speed15.isActivated = speed == 3
            speed20.isActivated = speed == 4
        }

        storyViewModel.videoSpeed.value = speed
    }
}
