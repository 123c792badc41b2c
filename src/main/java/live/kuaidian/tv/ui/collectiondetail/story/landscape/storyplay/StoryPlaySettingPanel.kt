/*
 * Shows playback settings over the player and keeps each control in sync with two view models.
 * Continuous play, speed, scaling and the report event go to the parent fragment's
 * StoryDetailViewModel, while danmaku mode goes to the activity-wide CollectionViewModel. On view
 * creation it wires the click handlers, reads the current values back from the view models to set
 * the switches and highlighted buttons, and then turns on clean mode. A tap on the background
 * closes the panel through the activity's back handling.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.PlayerSettingsBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailState
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor

/**
 * Panel containing setting options for video playing in player.
 * Coordinates with:
 * - [StoryPlayFragment] (parent fragment)
 */
class StoryPlaySettingPanel : BaseFragment(R.layout.fragment_story_play_setting_panel) {

    private val collectionDetailViewModel: CollectionViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment, so the panel must be hosted as a child fragment and shares
     * that fragment's instance.
     */
    private val storyPlayViewModel: StoryDetailViewModel by viewModels({ requireParentFragment() })
    private lateinit var storyRepository: StoryDetailState
    private val viewBinding by viewBinding(PlayerSettingsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent must be a StoryPlayFragment or this cast throws; the story it holds supplies
        // the uuid sent with a report.
        storyRepository = (requireParentFragment() as StoryPlayFragment).storyRepository
        ViewAnimations.setInsetsListener(viewBinding.root) { targetView, windowInsetsCompat ->
            val insets = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
            targetView.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }
        viewBinding.root.background = DetailDecor.defaultBackground
        viewBinding.root.setOnClickListener {
            requireActivity().onBackPressed()
        }
        viewBinding.continueWatchLayout.setOnClickListener {
            // The whole row acts as the toggle: the current switch state is read, flipped on
            // screen, and the new value is published.
            val checked = viewBinding.continueWatchSwitch.isChecked
            viewBinding.continueWatchSwitch.isChecked = !checked
            storyPlayViewModel.continuousPlay.value = !checked
        }
        viewBinding.danmakuLayout.setOnClickListener {
            val checked = viewBinding.danmakuSwitch.isChecked
            viewBinding.danmakuSwitch.isChecked = !checked
            collectionDetailViewModel.danmakuMode.value = !checked
        }

        viewBinding.speed05.setOnClickListener { applyVideoSpeed(1) }
        viewBinding.speed10.setOnClickListener { applyVideoSpeed(2) }
        viewBinding.speed15.setOnClickListener { applyVideoSpeed(3) }
        viewBinding.speed20.setOnClickListener { applyVideoSpeed(4) }
        viewBinding.textureFit.setOnClickListener { applyTextureScaleToFit(true) }
        viewBinding.textureStuff.setOnClickListener { applyTextureScaleToFit(false) }

        viewBinding.report.setOnClickListener {
            storyPlayViewModel.reportEvent.setValue(
                StoryDetailViewModel.Report(uuid = storyRepository.story.uuid, objectType = "story"))
        }

        // Restores the controls from view-model state, treating a null as false; the apply calls
        // below also write the same values back.
        val isContinuousPlay = storyPlayViewModel.continuousPlay.value ?: false
        val videoSpeed = storyPlayViewModel.videoSpeed.value
        val textureScaleToFit = storyPlayViewModel.textureScaleToFit.value ?: false
        val danmakuMode = collectionDetailViewModel.danmakuMode.value ?: false
        viewBinding.continueWatchSwitch.isChecked = isContinuousPlay
        viewBinding.danmakuSwitch.isChecked = danmakuMode
        applyVideoSpeed(videoSpeed)
        applyTextureScaleToFit(textureScaleToFit)
        // Set each time the view is created, so clean mode is on while the panel is shown.
        storyPlayViewModel.cleanMode.value = true
    }

    /**
     * Highlights only the button whose code matches, so 3 activates speed15 alone; a value outside
     * 1 to 4 leaves none active but is still stored.
     */
    private fun applyVideoSpeed(value: Int) {
        viewBinding.speed05.isActivated = value == 1
        viewBinding.speed10.isActivated = value == 2
        viewBinding.speed15.isActivated = value == 3
        viewBinding.speed20.isActivated = value == 4
        storyPlayViewModel.videoSpeed.value = value
    }

    /**
     * Exactly one of the two scale buttons is active: true marks textureFit and false marks
     * textureStuff.
     */
    private fun applyTextureScaleToFit(value: Boolean) {
        viewBinding.textureFit.isActivated = value
        viewBinding.textureStuff.isActivated = !value
        storyPlayViewModel.textureScaleToFit.value = value
    }

}
