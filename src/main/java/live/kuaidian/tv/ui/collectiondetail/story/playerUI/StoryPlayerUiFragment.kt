/*
 * Draws the overlay controls above the story video player and keeps them in step with shared
 * view-model state. The parent StoryPlayFragment supplies the player and story repository, and the
 * hosting CollectionDetailActivity supplies the collection repository. Clicks either write to the
 * activity-scoped CollectionViewModel or the parent-scoped StoryDetailViewModel, or open a dialog
 * in portrait and a side panel in landscape. Observers registered in onViewCreated call the
 * refresh methods, which re-read state rather than using the emitted value. The parent pushes
 * playback time and seek progress through the public setters, and calls release to tear the
 * overlay down.
 */
package live.kuaidian.tv.ui.collectiondetail.story.playerUI

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.TransitionDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.skywidget.SkyWidget
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FragmentStoryPlayerUiBinding
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.exception.IgnoreNetworkErrorAction
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.format.DurationFormat
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseOrientationFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.dialog.ChapterListDialog
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailState
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel.Report
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment
import live.kuaidian.tv.ui.collectiondetail.story.dialog.share.StoryShareDialog
import live.kuaidian.tv.ui.collectiondetail.story.dialog.danmaku.DanmakuSendDialog
import live.kuaidian.tv.ui.collectiondetail.story.dialog.play.StoryPlaySettingsDialog
import live.kuaidian.tv.ui.collectiondetail.story.dialog.play.StoryPlaySpeedPopup
import live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay.StoryPlayChapterPanel
import live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay.StoryPlayReportPanel
import live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay.StoryPlaySettingPanel
import live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay.StoryPlaySharePanel
import live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay.StoryPlayVideoSpeedPanel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests

class StoryPlayerUiFragment : BaseOrientationFragment() {

    private val viewBindingDelegate = viewBinding<FragmentStoryPlayerUiBinding>()
    private var viewBinding: FragmentStoryPlayerUiBinding by viewBindingDelegate

    private lateinit var collectionRepository: CollectionDetailRepository
    private lateinit var storyRepository: StoryDetailState
    private lateinit var playFragment: StoryPlayFragment
    private var speedPopup: StoryPlaySpeedPopup? = null
    /**
     * Set while the next-episode hint is running or has run in the current end-of-video window, so
     * the hint plays only once per window.
     */
    private var hintAnimator: AnimatorSet? = null
    /**
     * True after the background has transitioned to the gradient layer; applyCleanMode checks it
     * so the reverse transition runs only when the forward one has.
     */
    private var toolbarHidden = false
    /**
     * Pending auto-hide timer for the lock button; only one is kept, and a new one disposes the
     * old.
     */
    private var hideLockDisposable: Disposable? = null

    private val collectionViewModel: CollectionViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment so this overlay shares its state with StoryPlayFragment.
     */
    private val storyViewModel: StoryDetailViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Public so the parent fragment can drive gesture feedback; it is bound to the gestureUi view
     * in setUpView.
     */
    val gestureUiComponent = StoryPlayerGestureUiComponent()

    /**
     * Holds the subscribe and like requests started from this overlay.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Pixel distance the next-episode hint slides down in clean mode, when the bottom bar is faded
     * out.
     */
    private val bottomBarOffset = ViewUtils.dpToPx(52F)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        viewBinding = FragmentStoryPlayerUiBinding.inflate(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent and activity casts require this fragment to be hosted by StoryPlayFragment
        // inside CollectionDetailActivity, or they throw. Both repositories are assigned before
        // refreshViews reads them.
        playFragment = requireParentFragment() as StoryPlayFragment
        storyRepository = playFragment.storyRepository
        collectionRepository = (requireActivity() as CollectionDetailActivity).repository
        super.onViewCreated(view, savedInstanceState)
        // Draws the current state once, because observers fire only for later changes or values
        // already set.
        refreshViews()
        collectionViewModel.collectionSubscribeUpdated.observe(viewLifecycleOwner) { onSubscribeChanged(it) }
        collectionViewModel.apiStoryChanged.observe(viewLifecycleOwner) { onStoryChanged(it) }
        collectionViewModel.storyLikedUpdated.observe(viewLifecycleOwner) { onLikeChanged(it) }
        collectionViewModel.danmakuMode.observe(viewLifecycleOwner) { onDanmakuModeChanged(it) }
        storyViewModel.cleanMode.observe(viewLifecycleOwner) { onCleanModeChanged(it) }
        storyViewModel.playWhenReady.observe(viewLifecycleOwner) { onPlayWhenReadyChanged(it) }
        storyViewModel.videoSpeed.observe(viewLifecycleOwner) { onVideoSpeedChanged(it) }
        storyViewModel.lockMode.observe(viewLifecycleOwner) { onLockModeChanged(it) }
        storyViewModel.reportEvent.observe(viewLifecycleOwner) { onReportEvent(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Icons, gradients and rotation visibility depend on orientation, so every view is redrawn
        // after a configuration change.
        refreshViews()
    }

    override fun setUpView(view: View) {
        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val padding = DetailDecor.getPaddingInsets(v, insets)
            v.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        }

        // Layer 0 is an empty color and layer 1 holds the two gradients; startTransition fades the
        // gradients in behind the toolbars and reverseTransition fades them out again.
        viewBinding.root.background = TransitionDrawable(
            arrayOf(
                ColorDrawable(),
                LayerDrawable(
                    arrayOf(
                        PaintDrawable().apply {
                            shape = RectShape()
                            setShaderFactory(object : ShapeDrawable.ShaderFactory() {
                                // Called whenever the drawable's bounds change, so the gradient
                                // follows the current view size and orientation.
                                override fun resize(width: Int, height: Int): Shader? {
                                    val toolbarHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        var height = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.story_toolbar_portrait_height).toFloat()
                                        // On API 23 and above the status bar height is added, so
                                        // the darkened band also covers the area behind the status
                                        // bar.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            height += ScreenUtils.getStatusBarHeight()
                                        }
                                        height
                                    } else {
                                        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.story_toolbar_landscape_height).toFloat()
                                    }
                                    // A vertical gradient from semi-transparent black at the top
                                    // to transparent at toolbarHeight; CLAMP keeps everything
                                    // below that height transparent.
                                    return LinearGradient(
                                        0F,
                                        0F,
                                        0F,
                                        toolbarHeight,
                                        intArrayOf(0x4d000000, Color.TRANSPARENT),
                                        null,
                                        Shader.TileMode.CLAMP
                                    )
                                }
                            })
                        },
                        PaintDrawable().apply {
                            shape = RectShape()
                            setShaderFactory(object : ShapeDrawable.ShaderFactory() {
                                override fun resize(width: Int, height: Int): Shader? {
                                    val bottombarHeight =
                                        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.story_bottom_bar_fading_height).toFloat()
                                    // Covers only the bottom band: with a view 1000 px high and a
                                    // fading height of 200 px, the gradient runs from y=800 to
                                    // y=1000. CLAMP keeps everything above 800 transparent.
                                    return LinearGradient(
                                        0F,
                                        height.toFloat() - bottombarHeight,
                                        0F,
                                        height.toFloat(),
                                        intArrayOf(Color.TRANSPARENT, 0x80000000.toInt()),
                                        null,
                                        Shader.TileMode.CLAMP
                                    )
                                }
                            })
                        }
                    )
                )
            )
        )
        // The new background starts on layer 0, so the flag is reset to match.
        toolbarHidden = false

        gestureUiComponent.bind(viewBinding.gestureUi, viewLifecycleOwner)
        viewBinding.closeView.setOnClickListener(::onBackClick)
        viewBinding.subscribeView.setOnClickListener(::onSubscribeClick)
        viewBinding.likeView.setOnClickListener(::onLikeClick)
        viewBinding.storyChapterView.setOnClickListener(::onChapterClick)
        viewBinding.shareView.setOnClickListener(::onShareClick)
        viewBinding.moreView.setOnClickListener(::onSettingClick)
        viewBinding.playerIconView.setOnClickListener(::onPlayPauseClick)
        viewBinding.playerSpeedView.setOnClickListener(::onSpeedClick)
        // Drags on the progress bar seek the player directly; the seekByUser flag is passed
        // through to StoryPlayFragment.
        viewBinding.playerSeekProgressBar.touchSeekListener = { position, seekByUser ->
            playFragment.seekTo(position, seekByUser)
        }
        viewBinding.playerOrientationView.setOnClickListener { onOrientationClick(it) }
        viewBinding.danmakuSendView.setOnClickListener(::onDanmakuClick)
        // The toggle view is nullable in the binding, so it is absent in at least one layout
        // variant and is only wired where it exists.
        viewBinding.danmakuToggleView?.setOnClickListener(::onDanmakuToggleClick)
        viewBinding.lockView.setOnClickListener(::onLockToggleClick)
        // The root only receives clicks while locked, because refreshLockState sets isClickable
        // from the lock mode.
        viewBinding.root.setOnClickListener(::onRootClick)
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onChapterClick(view: View) {
        // Portrait opens a chapter dialog; landscape slides a panel into landscape_panel_container
        // and adds it to the back stack, so Back closes the panel first.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The chapter dialog finds the story through this uuid argument.
            val storyUuid: String = storyRepository.story.uuid
            val dialog = ChapterListDialog()
            val args = Bundle()
            args.putString("bundle_story_uuid", storyUuid)
            dialog.arguments = args
            DialogUtils.showDialog(dialog, ChapterListDialog::class.java, parentFragmentManager, false)
        } else {
            parentFragmentManager.bindingsFor().replace(
                FragmentNavigator.FragmentNavigatorFactory.forClass(
                    R.id.landscape_panel_container,
                    requireContext().classLoader,
                    StoryPlayChapterPanel::class.java
                ).withAnimations(Transitions.SLIDE_RIGHT_LEFT)
                    .apply { addToBackStack = true }
            )
        }
    }

    private fun onShareClick(view: View) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The "story_detail" string is passed to the share dialog and panel alike, so both
            // entry points report the same source.
            val dialog = StoryShareDialog.newInstance(storyRepository.story.uuid, "story_detail")
            DialogUtils.showDialog(dialog, StoryShareDialog::class.java, parentFragmentManager, false)
        } else {
            parentFragmentManager.bindingsFor().replace(
                FragmentNavigator.FragmentNavigatorFactory.forFragment(
                    R.id.landscape_panel_container,
                    StoryPlaySharePanel.newInstance(storyRepository.story.uuid, "story_detail", false)
                ).withAnimations(Transitions.SLIDE_RIGHT_LEFT)
                    .apply { addToBackStack = true }
            )
        }
    }

    private fun onPlayPauseClick(view: View) {
        val playerWrapper = playFragment.playerWrapper
        // Toggles against the player's actual playWhenReady rather than the view model's copy; the
        // icon changes only when storyViewModel.playWhenReady is updated.
        playerWrapper.setPlayWhenReady(!playerWrapper.exoPlayer.playWhenReady)
    }

    private fun onOrientationClick(view: View) {
        // Asks for the opposite orientation through a view-model event. The sensor variants let
        // either landscape side, or either portrait side, be used.
        storyViewModel.playerOrientationEvent.setValue(
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            })
    }

    private fun onSpeedClick(view: View) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The popup is created once and reused on later taps; its entries and listener are set
            // again each time.
            val popup = speedPopup ?: StoryPlaySpeedPopup(requireActivity())
            val currentValue = storyViewModel.videoSpeed.value
            // Menu ids 1 to 4 stand for 0.5x, 1.0x, 1.5x and 2.0x; the entry whose id equals the
            // current videoSpeed is shown selected.
            popup.setEntities(
                mutableListOf(
                    SkyWidget.PopupMenuEntity(4, "2.0", selected = currentValue == 4),
                    SkyWidget.PopupMenuEntity(3, "1.5", selected = currentValue == 3),
                    SkyWidget.PopupMenuEntity(2, "1.0", selected = currentValue == 2),
                    SkyWidget.PopupMenuEntity(1, "0.5", selected = currentValue == 1),
                )
            )
            // Picking an entry only writes the id; refreshSpeedText and any other videoSpeed
            // observers react to it.
            popup.itemClickListener = { menuId, _ -> storyViewModel.videoSpeed.value = menuId }
            popup.show(view)
            speedPopup = popup
        } else {
            parentFragmentManager.bindingsFor().replace(
                FragmentNavigator.FragmentNavigatorFactory.forClass(
                    R.id.landscape_panel_container,
                    requireContext().classLoader,
                    StoryPlayVideoSpeedPanel::class.java
                ).withAnimations(Transitions.SLIDE_RIGHT_LEFT)
                    .apply { addToBackStack = true }
            )
        }
    }

    private fun onSettingClick(view: View) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DialogUtils.showDialog(
                StoryPlaySettingsDialog(),
                StoryPlaySettingsDialog::class.java,
                parentFragmentManager,
                false
            )
        } else {
            // Same landscape panel pattern as the other buttons, built here through
            // FragmentRequest.withClass instead of the factory.
            parentFragmentManager.bindingsFor().replace(
                FragmentNavigator.FragmentRequest(R.id.landscape_panel_container)
                    .withClass(requireContext().classLoader, StoryPlaySettingPanel::class.java)
                    .withAnimations(Transitions.SLIDE_RIGHT_LEFT)
                    .apply { addToBackStack = true }
            )
        }
    }

    private fun onDanmakuClick(view: View) {
        // Sending danmaku needs a logged-in user; guests are sent to the landing screen and
        // nothing else happens.
        if (!UserSession.getInstance().isLoggedIn()) {
            LandingActivity.start(this)
            return
        }
        DialogUtils.showDialog(DanmakuSendDialog(), DanmakuSendDialog::class.java, parentFragmentManager, false)
    }

    private fun onDanmakuToggleClick(view: View) {
        // A missing value counts as off, so the first tap turns danmaku on.
        collectionViewModel.danmakuMode.value = !(collectionViewModel.danmakuMode.value ?: false)
    }

    private fun onLockToggleClick(view: View) {
        storyViewModel.lockMode.value = !(storyViewModel.lockMode.value ?: false)
    }

    private fun onRootClick(view: View) {
        // Outside lock mode the root is not clickable, so this branch covers the only case that
        // does anything.
        if (storyViewModel.lockMode.value == true) {
            // Toggle lock view visibility.
            viewBinding.lockView.apply {
                visibility = if (visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            // Restarts the 3-second auto-hide if the button was just shown, and cancels it if the
            // button was just hidden.
            updateLockHideTimer()
        }
    }

    private fun updateLockHideTimer() {
        // A timer is kept only while locked and the lock button is visible; in every other case a
        // pending timer is dropped.
        val needTimer = storyViewModel.lockMode.value == true && viewBinding.lockView.visibility == View.VISIBLE
        if (needTimer) {
            hideLockDisposable?.dispose()
            // After 3000 ms the lock button is hidden on the main thread; errors are ignored.
            hideLockDisposable = Completable.timer(3000, TimeUnit.MILLISECONDS)
                .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
                .subscribeBy(
                    onError = {},
                    onComplete = { viewBinding.lockView.apply { visibility = View.GONE } }
                )
        } else {
            hideLockDisposable?.dispose()
            hideLockDisposable = null
        }
    }

    /**
     * Redraws every control from current state; called at creation and after each configuration
     * change.
     */
    private fun refreshViews() {
        refreshTitle()
        refreshSubscribe()
        refreshLike()
        applyCleanMode()
        refreshLockState()
        refreshPlayIcon()
        refreshSpeedText()
        refreshDanmaku()
    }

    private fun refreshTitle() {
        // Skips the update until the story is loaded; apiStoryChanged triggers it again later.
        if (!storyRepository.isInitialised()) return
        viewBinding.titleView.text = storyRepository.story.getTitleWithIndex()
        // The rotation button is shown only for stories whose repository reports rotation support.
        viewBinding.playerOrientationView.visibility = if (storyRepository.isSupportRotation()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun refreshSubscribe() {
        // The subscribe button appears only while the collection is loaded and not yet subscribed.
        if (!collectionRepository.isCollectionInitialised) return
        viewBinding.subscribeView.apply {
            visibility = if (!collectionRepository.collectionComposite.collection.isSubscribed) View.VISIBLE else View.GONE
        }
    }

    private fun refreshLike() {
        if (!storyRepository.isInitialised()) return
        viewBinding.likeView.setActive(storyRepository.story.isLiked)
    }

    private fun applyCleanMode() {
        // A missing value is treated as off, so the controls are shown.
        val isCleanMode = storyViewModel.cleanMode.value ?: false
        if (isCleanMode) { // Clean mode
            // Fades the gradient out only if the forward transition has run, so the
            // TransitionDrawable is not reversed from its starting state.
            if (toolbarHidden) {
                (viewBinding.root.background as TransitionDrawable).reverseTransition(200)
                toolbarHidden = false
            }
            // In clean mode the toolbars are hidden, and the gesture component shows its own seek
            // progress instead.
            gestureUiComponent.setSeekProgressVisible(true)
            ViewAnimations.fadeOut(viewBinding.toolbarLayout)
            ViewAnimations.fadeOut(viewBinding.bottombarLayout)
            // The lock button is faded only when lock mode is explicitly false; when locked its
            // visibility is left to the tap and timer logic.
            if (storyViewModel.lockMode.value == false) {
                ViewAnimations.fadeOut(viewBinding.lockView)
            }
            // Slides the next-episode hint down by 52 dp into the space left by the faded bottom
            // bar.
            viewBinding.nextComingUpTipView.animate()
                .translationY(bottomBarOffset.toFloat())
                .setDuration(200)
                .start()
        } else {
            (viewBinding.root.background as TransitionDrawable).startTransition(200)
            toolbarHidden = true
            gestureUiComponent.setSeekProgressVisible(false)
            ViewAnimations.fadeIn(viewBinding.toolbarLayout)
            ViewAnimations.fadeIn(viewBinding.bottombarLayout)
            if (storyViewModel.lockMode.value == false) {
                ViewAnimations.fadeIn(viewBinding.lockView)
            }
            // Moves the hint back above the visible bottom bar.
            viewBinding.nextComingUpTipView.animate()
                .translationY(0F)
                .setDuration(200)
                .start()
        }
    }

    private fun refreshPlayIcon() {
        // Landscape and portrait use different artwork for the same two states.
        val playIcon = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            R.drawable.ic_video_play_landscape
        } else {
            R.drawable.ic_video_play
        }
        val pauseIcon = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            R.drawable.ic_video_pause_landscape
        } else {
            R.drawable.ic_video_pause
        }
        // A null value counts as paused, so the play icon is shown.
        val playWhenReady = storyViewModel.playWhenReady.value == true
        viewBinding.playerIconView.setImageResource(
            if (playWhenReady) {
                pauseIcon
            } else {
                playIcon
            }
        )
    }

    private fun refreshSpeedText() {
        (viewBinding.playerSpeedView as TextView).text = when (storyViewModel.videoSpeed.value!!) {
            1 -> "0.5"
            3 -> "1.5"
            4 -> "2.0"
            else -> App.context.getString(R.string.story_video_speed)
        }
    }

    private fun refreshLockState() {
        val isLocked = storyViewModel.lockMode.value ?: false
        viewBinding.lockView.setImageResource(if (isLocked) R.drawable.ic_story_play_lock else R.drawable.ic_story_play_unlock)
        // Only a locked overlay consumes root taps, which then show or hide the lock button.
        viewBinding.root.isClickable = isLocked
        // Starts or cancels the auto-hide timer so it matches the new lock state.
        updateLockHideTimer()
    }

    fun setCurrentTime(currentTime: Long) {
        // Shows the given time, formatted by DurationFormat, in playerTotalDurationView.
        viewBinding.playerTotalDurationView.text = DurationFormat.formatDuration(currentTime)
    }

    /**
     * Called by the player side on each progress update. It moves the bar, shows the formatted
     * position and decides whether the next-episode hint should play.
     */
    fun updateSeekProgress(seekProgress: Float, seekTimeMillis: Long, totalDurationMillis: Long, isSeekByUser: Boolean) {
        viewBinding.playerSeekProgressBar.setProgress(seekProgress, isSeekByUser)
        viewBinding.playerCurrentDurationView.text = DurationFormat.formatDuration(seekTimeMillis)
        updateHintAnimation(seekTimeMillis, totalDurationMillis)
    }

    /**
     * Stops the hint, closes the speed popup, dismisses every dialog in the parent fragment
     * manager and hides all gesture feedback.
     */
    fun release() {
        hideHintAnimation()
        speedPopup?.dismiss()
        DialogUtils.dismissAllDialogs(parentFragmentManager)
        gestureUiComponent.hideAll()
    }

    /**
     * The observer callbacks below ignore the emitted value and redraw from the repositories and
     * view models.
     */
    private fun onStoryChanged(storyUuid: String?) {
        refreshTitle()
    }

    private fun onSubscribeChanged(isSubscribed: Boolean?) {
        refreshSubscribe()
    }

    private fun onLikeChanged(isLiked: Boolean?) {
        refreshLike()
    }

    private fun onDanmakuModeChanged(enabled: Boolean?) {
        refreshDanmaku()
    }

    private fun onCleanModeChanged(isCleanMode: Boolean?) {
        applyCleanMode()
    }

    private fun onPlayWhenReadyChanged(playWhenReady: Boolean?) {
        refreshPlayIcon()
    }

    private fun onVideoSpeedChanged(velocity: Int?) {
        refreshSpeedText()
    }

    private fun onLockModeChanged(isLockMode: Boolean?) {
        refreshLockState()
    }

    private fun refreshDanmaku() {
        // The send button is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        // The toggle icon shows danmaku_off while danmaku is open and danmaku_on while it is
        // closed.
        val isOpened = collectionViewModel.danmakuMode.value == true
        if (isOpened) {
            viewBinding.danmakuToggleView?.setImageResource(R.drawable.ic_story_play_danmaku_off)
            viewBinding.danmakuSendView.visibility = View.VISIBLE
        } else {
            viewBinding.danmakuToggleView?.setImageResource(R.drawable.ic_story_play_danmaku_on)
            viewBinding.danmakuSendView.visibility = View.INVISIBLE
        }
    }

    private fun updateHintAnimation(seekTimeMillis: Long, totalDurationMillis: Long) {
        // Example: total 60000 ms and position 56000 ms give 4000 ms left, which falls inside the
        // inclusive 300 to 5000 window and starts the hint.
        val timeLeft = totalDurationMillis - seekTimeMillis
        if (timeLeft in 300..5000) {
            // Once started, the hint is not restarted within the same window.
            if (hintAnimator != null) return
            // The hint plays only when a released next story exists and continuous play is
            // explicitly on.
            if (storyRepository.nextReleasedStory == null) return
            if (storyViewModel.continuousPlay.value != true) return
            // Both animators start together. The fade-in runs from 0 to 300 ms and the fade-out
            // from 2300 to 2600 ms, so the hint stays fully visible for about two seconds.
            val fadeIn = ObjectAnimator.ofFloat(viewBinding.nextComingUpTipView, View.ALPHA, 0F, 1F)
                .setDuration(300)
            val fadeOut = ObjectAnimator.ofFloat(viewBinding.nextComingUpTipView, View.ALPHA, 1F, 0F)
                .setDuration(300)
                .apply {
                    startDelay = 2300
                }
            hintAnimator = AnimatorSet().apply {
                playTogether(fadeIn, fadeOut)
                start()
            }
        } else {
            // Leaving the window, for example by seeking back, resets the hint so it can play
            // again on the next approach to the end.
            hideHintAnimation()
        }
    }

    private fun hideHintAnimation() {
        // Alpha is zeroed before cancel, so a hint stopped midway does not stay half visible.
        viewBinding.nextComingUpTipView.alpha = 0F
        hintAnimator?.cancel()
        hintAnimator = null
    }

    private fun onSubscribeClick(view: View) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LandingActivity.start(this)
            return
        }
        // Does nothing until the collection is loaded; the button is normally hidden before then
        // anyway.
        if (collectionRepository.isCollectionInitialised) {
            // After the subscribe request completes, the subscribe state is re-read and
            // observers are told to refresh. The toast appears only if the collection is now
            // subscribed. Network errors are ignored.
            val disposable: Disposable = collectionRepository.subscribeCollection()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(
                    onError = IgnoreNetworkErrorAction()
                ) {
                    collectionViewModel.collectionSubscribeUpdated.value = true
                    if (collectionRepository.collectionComposite.collection.isSubscribed) {
                        Toaster.showToast(App.context.getString(R.string.story_play_subscribe_collection_tips))
                    }
                }
            compositeDisposable.add(disposable)
        }
    }

    private fun onLikeClick(view: View) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LandingActivity.start(this)
            return
        }
        // The like view is updated at once, before the request finishes: liking plays the
        // animation and unliking deactivates the icon.
        val loadCompletable = if (!storyRepository.story.isLiked) {
            viewBinding.likeView.playAnimation()
            storyRepository.likeStory()
        } else {
            viewBinding.likeView.setActive(false)
            storyRepository.unlikeStory()
        }
        val disposable = loadCompletable
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(
                onError = IgnoreNetworkErrorAction()
            ) {
                // Signals observers to re-read the liked state from the repository through
                // refreshLike.
                collectionViewModel.storyLikedUpdated.value = true
            }
        compositeDisposable.add(disposable)
    }

    private fun onReportEvent(event: Report?) {
        // Reads the current value from the view model and ignores the argument; a null event does
        // nothing.
        val reportEvent = storyViewModel.reportEvent.getValue() ?: return
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Pops the landscape back stack to the settings panel, so the report panel opens on
            // top of it and Back returns to settings.
            parentFragmentManager.bindingsFor().popBackStackTo(StoryPlaySettingPanel::class.java)
            val requestParams = ReportRequests.createObjectParams(reportEvent.uuid, reportEvent.objectType)
            val reportTypes = ReportRequests.TYPE_COMMON
            val panel = StoryPlayReportPanel()
            val args = Bundle()
            // Report types go in as a string array only when the list is non-empty; the request
            // parameters go in as a JSON string.
            if (reportTypes.isNotEmpty()) {
                args.putStringArray("bundle_int_array", reportTypes)
            }
            args.putString("bundle_json", JSON.toJSONString(requestParams))
            panel.arguments = args
            parentFragmentManager.bindingsFor().replace(
                FragmentNavigator.FragmentNavigatorFactory.forFragment(
                    R.id.landscape_panel_container,
                    panel
                ).withAnimations(Transitions.SLIDE_RIGHT_LEFT)
                    .apply { addToBackStack = true }
            )
        } else {
            // Portrait shows the same report as a dialog, built from the same parameters and
            // report types.
            val dialog = ReportDialog.newInstance(
                ReportRequests.createObjectParams(reportEvent.uuid, reportEvent.objectType),
                ReportRequests.TYPE_COMMON
            )
            DialogUtils.showDialog(dialog, ReportDialog::class.java, parentFragmentManager, false)
        }
    }

    companion object
}
