/*
 * Runs a tap-through guide over the story player that shows the user's avatar hint, then an
 * emotion hint, then a "more" hint, and finally asks the parent StoryPlayFragment to dismiss it.
 * The stage field holds the current step. Each tap in setupView advances it and calls showGuide,
 * which hides every guide view before revealing the one for that step. refreshAvatar runs after
 * view creation and on each configuration change, so the avatar and the current step are
 * re-applied without resetting progress.
 */
package live.kuaidian.tv.ui.collectiondetail.story.playerUI

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.updateLayoutParams
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import li.etc.skycommons.notch.NotchUtil
import li.etc.skycommons.res.ResourceUtil
import li.etc.skycommons.unit.DensityUtil
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.account.UserManager
import live.kuaidian.tv.databinding.FragmentEmotionPartyGuideBinding
import live.kuaidian.tv.network.api.image.ImageUrlUtil
import live.kuaidian.tv.ui.base.BaseOrientationFragment
import live.kuaidian.tv.ui.base.FragmentViewBindingDelegates
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment
import live.kuaidian.tv.ui.collectiondetail.story.StoryRepository

class EmotionPartyGuideFragment : BaseOrientationFragment() {

    private var viewBinding: FragmentEmotionPartyGuideBinding by FragmentViewBindingDelegates.viewBinding(this)

    private lateinit var storyRepository: StoryRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        viewBinding = FragmentEmotionPartyGuideBinding.inflate(inflater, container, false)

        return viewBinding.root
    }

    private var stage = Stage.STAGE_AVATAR

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated so setupView, which reads hasLandscapeVideo, finds
        // it set if the base class runs it during that call; the hard cast throws if the parent is
        // not a StoryPlayFragment.
        storyRepository = (requireParentFragment() as StoryPlayFragment).getStoryRepository()
        super.onViewCreated(view, savedInstanceState)
        refreshAvatar()
    }

    private fun refreshAvatar() {
        val userInfo = UserManager.getInstance().getUser()
        val avatarSize = ResourceUtil.getDimensionPixelSize(App.getContext(), R.dimen.user_avatar_size_50)
        // With no logged-in user the avatar image is left unset, but the guide for the current
        // step is still shown.
        userInfo?.let {
            viewBinding.avatarView.setImageURI(ImageUrlUtil.getImageUrl(it.avatarUuid, avatarSize))
        }
        showGuide(stage)
    }

    override fun setupView(view: View) {
        NotchUtil.checkNotch(requireContext(), requireActivity().window, object : NotchUtil.NotchCallback {
            override fun onNotchDetected(window: Window, hasNotch: Boolean) {
                viewBinding.root.setWindowInsetHasNotch(hasNotch)
            }
        })
        // Each tap advances to the next guide step
        view.setOnClickListener {
            // Steps run 1→2→3→4; once at STAGE_NONE, further taps stay there and showGuide calls
            // dismissGuide again.
            stage = when (stage) {
                Stage.STAGE_AVATAR -> Stage.STAGE_EMOTION
                Stage.STAGE_EMOTION -> Stage.STAGE_MORE
                else -> Stage.STAGE_NONE
            }
            showGuide(stage)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val orientation = resources.configuration.orientation
        // Margins are adjusted only in portrait, for example 75dp on the right when the story has
        // landscape video, otherwise 27dp, with 64dp below.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewBinding.emotionPartyGuideImage.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                rightMargin = if (storyRepository.hasLandscapeVideo) DensityUtil.dpToPx(75) else DensityUtil.dpToPx(27)
                bottomMargin = DensityUtil.dpToPx(64)
            }
        }
    }

    private fun showGuide(stage: Int) {
        // Clearing all four views first means exactly one step's views are visible after the
        // switch.
        hideAllGuides()
        when (stage) {
            Stage.STAGE_AVATAR -> {
                viewBinding.avatarView.visibility = View.VISIBLE
                viewBinding.avatarViewGuideImage.visibility = View.VISIBLE
            }
            Stage.STAGE_EMOTION -> {
                viewBinding.emotionPartyGuideImage.visibility = View.VISIBLE
            }
            Stage.STAGE_MORE -> {
                viewBinding.moreGuideImage.visibility = View.VISIBLE
            }
            else -> {
                (requireParentFragment() as? StoryPlayFragment)?.dismissGuide()
            }
        }
    }

    private fun hideAllGuides() {
        // INVISIBLE keeps each view's layout space, so the visible hint does not shift position
        // between steps.
        viewBinding.avatarView.visibility = View.INVISIBLE
        viewBinding.avatarViewGuideImage.visibility = View.INVISIBLE
        viewBinding.emotionPartyGuideImage.visibility = View.INVISIBLE
        viewBinding.moreGuideImage.visibility = View.INVISIBLE
    }

    // Guide steps in display order; STAGE_NONE ends the guide
    private object Stage {
        const val STAGE_AVATAR = 1
        const val STAGE_EMOTION = 2
        const val STAGE_MORE = 3
        const val STAGE_NONE = 4

        private val stages = intArrayOf(STAGE_AVATAR, STAGE_EMOTION, STAGE_MORE, STAGE_NONE)

        /**
         * Returns a copy, so callers cannot reorder or overwrite the shared step array.
         */
        fun values(): IntArray = stages.clone()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps stage as it was, so rotation redraws the avatar and the same step instead of
        // restarting the guide.
        refreshAvatar()
    }
}
