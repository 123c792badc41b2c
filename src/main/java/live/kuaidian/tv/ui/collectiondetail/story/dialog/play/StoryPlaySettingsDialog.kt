/*
 * Shows a bottom-sheet dialog that reads and writes playback settings held in two view models: the
 * activity-scoped one holds danmaku mode, and the one owned by the story playback fragment holds
 * continuous play, texture scaling and report events. Clicks write into their LiveData, and
 * observers copy the values back into the switches and buttons, so the views always follow the
 * view model. The playback fragment must already be registered in the activity's fragment manager
 * under its class name, or requireNotNull throws.
 */
package live.kuaidian.tv.ui.collectiondetail.story.dialog.play

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialog
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.binding.StoryPlaySettingBinding
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailState
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment

class StoryPlaySettingsDialog : BaseDialogFragment() {
    private var viewBinding: StoryPlaySettingBinding by viewBinding()

    private val sharedViewModel by activityViewModels<CollectionViewModel>()

    // Scoped to the StoryPlayFragment hosted by the activity
    private val storyViewModel by viewModels<StoryDetailViewModel>({
        // The owner lambda runs only on first access of storyViewModel, so the fragment lookup
        // happens then, not at construction.
        requireNotNull(requireActivity().supportFragmentManager.findFragmentByTag(StoryPlayFragment::class.java.name))
    })

    /**
     * Assigned in onViewCreated; onReportClicked depends on it, and clicks can only arrive after
     * that point.
     */
    private lateinit var storyRepository: StoryDetailState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = StoryPlaySettingBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onDialogCreated(dialog: BottomSheetDialog, savedInstanceState: Bundle?) {
        // A dim amount of zero leaves the content behind the sheet undarkened.
        dialog.window?.setDimAmount(0F)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the tagged fragment is not a StoryPlayFragment.
        storyRepository =
            (requireNotNull(requireActivity().supportFragmentManager.findFragmentByTag(StoryPlayFragment::class.java.name))
                    as StoryPlayFragment).storyRepository

        viewBinding.continueWatchLayout.setOnClickListener(::onContinuousPlayClicked)
        viewBinding.danmakuLayout.setOnClickListener(::onDanmakuClicked)
        viewBinding.textureFit.setOnClickListener(::onScaleFitOnClicked)
        viewBinding.textureStuff.setOnClickListener(::onScaleFitOffClicked)
        viewBinding.report.setOnClickListener(::onReportClicked)

        // LiveData sends its current value when the view lifecycle starts, so the controls are set
        // up at once, and updates stop when the view is destroyed.
        storyViewModel.continuousPlay.observe(viewLifecycleOwner, ::applyContinuousPlay)
        sharedViewModel.danmakuMode.observe(viewLifecycleOwner, ::applyDanmakuMode)
        storyViewModel.textureScaleToFit.observe(viewLifecycleOwner, ::applyScaleToFit)
    }

    private fun onContinuousPlayClicked(v: View) {
        // A null value counts as false, so the first tap sets it to true.
        storyViewModel.continuousPlay.value = !(storyViewModel.continuousPlay.value ?: false)
    }

    private fun onDanmakuClicked(v: View) {
        sharedViewModel.danmakuMode.value = !(sharedViewModel.danmakuMode.value ?: false)
    }

    private fun onScaleFitOnClicked(v: View) {
        storyViewModel.textureScaleToFit.value = true
    }

    private fun onScaleFitOffClicked(v: View) {
        storyViewModel.textureScaleToFit.value = false
    }

    private fun onReportClicked(v: View) {
        // The report carries the story's uuid with the type string "story"; dismissing with state
        // loss allowed still works after the activity saved its state.
        storyViewModel.reportEvent.setValue(StoryDetailViewModel.Report(storyRepository.story.uuid, "story"))
        dismissAllowingStateLoss()
    }

    private fun applyContinuousPlay(toggle: Boolean) {
        viewBinding.continueWatchSwitch.isChecked = toggle
    }

    private fun applyDanmakuMode(toggle: Boolean) {
        viewBinding.danmakuSwitch.isChecked = toggle
    }

    /**
     * Keeps the two scale buttons exclusive: true activates textureFit and deactivates
     * textureStuff, and false does the reverse.
     */
    private fun applyScaleToFit(scale: Boolean) {
        viewBinding.textureFit.isActivated = scale
        viewBinding.textureStuff.isActivated = !scale
    }

    companion object
}
