/*
 * Shows a landscape playback settings panel over a story player and keeps its controls in step
 * with the StoryViewModel owned by the parent fragment, so the player sharing that model sees
 * every change made here. On view creation it reads the current continuous-play, speed and scale
 * values, highlights the matching controls and sets clean mode on. Each later tap updates both the
 * highlighted control and the model value. Tapping outside the controls hands off to the
 * activity's back handling.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.PlaybackSettingsBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.GreenStoryPlayFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryState
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel

class GreenStoryPlaySettingPanel :
    BaseFragment(R.layout.fragment_green_story_play_setting_panel) {

    private val viewBinding by viewBinding(PlaybackSettingsBinding::bind)
    private val detailViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Scoped to the parent fragment rather than to this panel, so the panel and the player read
     * and write the same instance.
     */
    private val storyViewModel by viewModels<StoryViewModel>(ownerProducer = { requireParentFragment() })

    /**
     * Assigned in onViewCreated from the parent fragment, and read only by the report handler;
     * reading it before assignment throws.
     */
    private lateinit var storyRepository: StoryState

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Requires the parent to be a GreenStoryPlayFragment; any other host fails here with a
        // cast exception.
        storyRepository = (requireParentFragment() as GreenStoryPlayFragment).storyRepository
        viewBinding.root.apply {
            // Padding is recomputed on every insets dispatch, so content stays clear of the system
            // bars when they change.
            ViewAnimations.setInsetsListener(this) { v, insets ->
                val paddingInsets = DetailDecor.getPaddingInsets(v, insets)
                v.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom)
            }
            background = DetailDecor.defaultBackground
            // Child controls consume their own taps, so only taps on the empty backdrop reach this
            // listener.
            setOnClickListener(::onRootClicked)
        }
        viewBinding.apply {
            continueWatchLayout.setOnClickListener(::onContinuousPlayClicked)
            report.setOnClickListener(::onDanmakuReportClicked)

            speed05.setOnClickListener(::onSpeedOneSelected)
            speed10.setOnClickListener(::onSpeedTwoSelected)
            speed15.setOnClickListener(::onSpeedThreeSelected)
            speed20.setOnClickListener(::onSpeedFourSelected)
            textureFit.setOnClickListener(::onScaleFitSelected)
            textureStuff.setOnClickListener(::onScaleFillSelected)
        }

        // Unset values fall back to off and fill. The apply calls below write the values back, so
        // once the panel opens the model holds non-null values.
        val continuousPlay = storyViewModel.continuousPlay.value ?: false
        val videoSpeed = storyViewModel.videoSpeed.value
        val textureScale = storyViewModel.textureScaleToFit.value ?: false
        viewBinding.continueWatchSwitch.isChecked = continuousPlay
        applyVideoSpeed(videoSpeed)
        applyTextureScaleToFit(textureScale)
        // Set on each open; nothing in this panel clears it again.
        storyViewModel.cleanMode.value = true
    }

    private fun onRootClicked(view: View?) {
        requireActivity().onBackPressed()
    }

    private fun onContinuousPlayClicked(view: View?) {
        // Toggles from the switch's current state rather than from the model; for example, a
        // switch that is off turns on and the model receives true.
        val checked: Boolean = viewBinding.continueWatchSwitch.isChecked
        viewBinding.continueWatchSwitch.isChecked = !checked
        storyViewModel.continuousPlay.value = !checked
    }

    private fun onSpeedOneSelected(view: View?) {
        applyVideoSpeed(1)
    }

    private fun onSpeedTwoSelected(view: View?) {
        applyVideoSpeed(2)
    }

    private fun onSpeedThreeSelected(view: View?) {
        applyVideoSpeed(3)
    }

    private fun onSpeedFourSelected(view: View?) {
        applyVideoSpeed(4)
    }

    private fun onScaleFitSelected(view: View?) {
        applyTextureScaleToFit(true)
    }

    private fun onScaleFillSelected(view: View?) {
        applyTextureScaleToFit(false)
    }

    private fun onDanmakuReportClicked(view: View?) {
        storyViewModel.reportEvent.setValue(
            StoryViewModel.Report(storyRepository.story.uuid, "tv_story_danmaku"))
    }

    /**
     * Speed is an index from 1 to 4 matching the four speed views in order; for example, 3
     * activates only speed15. Any other value clears all four highlights but is still stored.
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

    /**
     * Exactly one of the two scale views is activated: true highlights textureFit and false
     * highlights textureStuff.
     */
    private fun applyTextureScaleToFit(fit: Boolean) {
        viewBinding.apply {
            textureFit.isActivated = fit
            textureStuff.isActivated = !fit
        }

        storyViewModel.textureScaleToFit.value = fit
    }
}
