/*
 * Shows a bottom-sheet dialog of story playback settings that reads and writes state shared with
 * the play fragment. It finds the fragment tagged with GreenStoryPlayFragment's class name and
 * uses it both as the ViewModel store, so StoryViewModel is the same instance the player uses, and
 * as the source of the current story. Clicks write to the view model's LiveData, and observers
 * copy the values back into the switch and the two scale buttons, so the views follow the shared
 * state. Reporting posts a report event and closes the dialog.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.bottomsheet.BottomSheetDialog
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.binding.GreenStoryPlaySettingBinding
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.GreenStoryPlayFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryState
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel

/**
 * 短剧播放设置
 *
 */
class StoryPlaySettingsDialog : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return GreenStoryPlaySettingBinding.inflate(inflater)
            .also { viewBinding = it }
            .root
    }

    override fun onDialogCreated(dialog: BottomSheetDialog, savedInstanceState: Bundle?) {
        // Dim amount 0 leaves the content behind the sheet undimmed.
        dialog.window?.setDimAmount(0F)
    }

    private var viewBinding: GreenStoryPlaySettingBinding by viewBinding()

    private lateinit var storyRepository: StoryState

    /**
     * Throws when no fragment in the activity's manager carries the class-name tag; the lookup
     * runs lazily on first access of viewModel, so that access must come after the play fragment
     * is added.
     */
    private fun storyOwner(): ViewModelStoreOwner {
        return requireActivity().supportFragmentManager
            .findFragmentByTag(GreenStoryPlayFragment::class.java.name)
            ?.let { it as ViewModelStoreOwner }
            ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * Scoped to the play fragment's store rather than this dialog's, so values set here reach the
     * player's observers and outlive the dialog.
     */
    private val viewModel: StoryViewModel by createViewModelLazy(
        StoryViewModel::class,
        storeProducer = { storyOwner().viewModelStore })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws IllegalArgumentException when the tag is not found; a fragment with that tag of
        // another type fails the cast instead.
        storyRepository = requireActivity().supportFragmentManager
            .findFragmentByTag(GreenStoryPlayFragment::class.java.name)
            ?.let { (it as GreenStoryPlayFragment).storyRepository }
            ?: throw IllegalArgumentException("Required value was null.")

        viewBinding.continueWatchLayout.setOnClickListener(::toggleContinuousPlay)
        viewBinding.textureFitButton.setOnClickListener(::enableTextureScaleToFit)
        viewBinding.textureStuffButton.setOnClickListener(::disableTextureScaleToFit)
        viewBinding.reportButton.setOnClickListener(::onReportClicked)

        // Observers receive the current value once the view is started, so the controls show
        // existing settings when the dialog opens.
        viewModel.continuousPlay.observe(viewLifecycleOwner, ::updateContinuousPlay)
        viewModel.textureScaleToFit.observe(viewLifecycleOwner, ::updateTextureScaleToFit)
    }

    private fun toggleContinuousPlay(view: View) {
        // A null value counts as false, so the first tap on an unset value turns continuous play
        // on.
        viewModel.continuousPlay.value = !(viewModel.continuousPlay.value ?: false)
    }

    private fun enableTextureScaleToFit(view: View) {
        viewModel.textureScaleToFit.value = true
    }

    private fun disableTextureScaleToFit(view: View) {
        viewModel.textureScaleToFit.value = false
    }

    private fun onReportClicked(view: View) {
        // Reads storyRepository, which is assigned in onViewCreated before any click listener is
        // set.
        viewModel.reportEvent.setValue(StoryViewModel.Report(storyRepository.story.uuid, "story"))
        // Allowing state loss lets the dismiss proceed even after the activity has saved its
        // state.
        dismissAllowingStateLoss()
    }

    private fun updateContinuousPlay(value: Boolean) {
        viewBinding.continueWatchSwitch.isChecked = value
    }

    private fun updateTextureScaleToFit(value: Boolean) {
        // The two buttons always take opposite states, so exactly one appears activated.
        viewBinding.textureFitButton.isActivated = value
        viewBinding.textureStuffButton.isActivated = !value
    }

    companion object {

    }
}
