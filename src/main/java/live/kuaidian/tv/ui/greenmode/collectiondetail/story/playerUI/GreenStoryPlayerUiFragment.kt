/*
 * Draws the player's overlay controls (toolbar, bottom bar, seek bar, lock button and next-up tip)
 * inside a parent GreenStoryPlayFragment, which it reaches through requireParentFragment. State
 * flows in from LiveData in a StoryViewModel shared with the parent fragment and a
 * CollectionViewModel shared with the activity. Each observer re-runs one update method, and
 * refreshUi runs all of them on creation and on configuration change. User actions flow out: play
 * and seek go straight to the parent's player, while speed, lock and orientation are written back
 * into StoryViewModel. In portrait, pickers open as dialogs; in landscape they replace a panel in
 * landscape_panel_container and go on the back stack so Back closes them.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.playerUI

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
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
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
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
import live.kuaidian.tv.binding.GreenStoryPlayerUiBinding
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.format.DurationFormat
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseOrientationFragment
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.GreenCollectionDetailActivity
import live.kuaidian.tv.ui.greenmode.collectiondetail.dialog.GreenCollectionChapterDialog
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.GreenStoryPlayFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryState
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.dialog.PlaybackSpeedPopup
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.dialog.StoryPlaySettingsDialog
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay.GreenStoryPlayChapterPanel
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay.GreenStoryPlayReportPanel
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay.GreenStoryPlaySettingPanel
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay.GreenStoryPlayVideoSpeedPanel
import live.kuaidian.tv.ui.report.ReportDialog
import live.kuaidian.tv.ui.report.ReportRequests
import java.util.concurrent.TimeUnit

/**
 * [GreenStoryPlayerUiFragment] - Player UI of playing view.
 */
class GreenStoryPlayerUiFragment : BaseOrientationFragment() {

    /**
     * Scoped to the activity, so it is the same instance the other fragments of
     * GreenCollectionDetailActivity see; only its apiStoryChanged is observed here.
     */
    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Scoped to the parent fragment, so this UI reads and writes the same StoryViewModel as the
     * play fragment; requireParentFragment throws if this fragment is not nested.
     */
    private val storyViewModel by viewModels<StoryViewModel>(
        ownerProducer = { requireParentFragment() }
    )

    private var viewBinding: GreenStoryPlayerUiBinding by viewBinding()
    /**
     * playFragment and the two repositories are assigned in onViewCreated; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var playFragment: GreenStoryPlayFragment
    private lateinit var collectionRepository: CollectionRepository
    private lateinit var storyRepository: StoryState

    /**
     * Created on the first portrait speed click and reused after that; release dismisses it.
     */
    private var playbackSpeedPopup: PlaybackSpeedPopup? = null

    /**
     * Non-null from the moment the next-up tip animation starts until cancelFade, even after it
     * finishes, which makes the tip show at most once per approach to the end.
     */
    private var fadeAnimator: AnimatorSet? = null
    /**
     * True once the background TransitionDrawable has been started toward its gradient layer;
     * applyCleanMode reverses it only in that case.
     */
    private var transitionStarted = false

    /**
     * Public so code outside this class can reach the gesture overlays.
     */
    val gestureUiComponent = GreenStoryPlayerGestureUiComponent()

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * The single pending auto-hide timer for the lock button; scheduleLockHide disposes it before
     * replacing it.
     */
    private var hideLockDisposable: Disposable? = null

    /**
     * Converted to pixels once; the next-up tip is shifted down by this amount in clean mode and
     * back to 0 otherwise.
     */
    private val toolbarOffset = ViewUtils.dpToPx(52f)

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        viewBinding = GreenStoryPlayerUiBinding.inflate(inflater, parent)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The repositories are taken from the parent and the activity before super.onViewCreated
        // and refreshUi, because updateTitle reads storyRepository.
        playFragment = requireParentFragment() as GreenStoryPlayFragment
        storyRepository = playFragment.storyRepository
        collectionRepository = (requireActivity() as GreenCollectionDetailActivity).repository
        super.onViewCreated(view, savedInstanceState)
        refreshUi()

        // Each observer ignores its argument and re-runs the matching update, which reads the
        // current ViewModel value again.
        collectionViewModel.apiStoryChanged.observe(viewLifecycleOwner, ::onStoryChanged)
        storyViewModel.cleanMode.observe(viewLifecycleOwner, ::onCleanModeChanged)
        storyViewModel.playWhenReady.observe(viewLifecycleOwner, ::onPlayWhenReadyChanged)
        storyViewModel.videoSpeed.observe(viewLifecycleOwner, ::onVideoSpeedChanged)
        storyViewModel.lockMode.observe(viewLifecycleOwner, ::onLockModeChanged)
        storyViewModel.reportEvent.observe(viewLifecycleOwner, ::onReportEvent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation picks the play and pause icons and the gradient height, so the whole UI is
        // refreshed.
        refreshUi()
    }

    override fun onDestroyView() {
        // Cancels a pending lock-hide timer so its callback cannot touch the binding after the
        // view is gone.
        hideLockDisposable?.dispose()
        hideLockDisposable = null
        super.onDestroyView()
    }

    override fun setUpView(view: View) {
        // Layer 0 is an empty ColorDrawable and layer 1 holds both gradients; startTransition
        // cross-fades to the gradients and reverseTransition fades back to nothing.
        val drawable = TransitionDrawable(arrayOf(
            ColorDrawable(), // dummy
            LayerDrawable(arrayOf(
                PaintDrawable().apply {
                    shape = RectShape()
                    shaderFactory = ToolbarShaderFactory()
                },
                PaintDrawable().apply {
                    shape = RectShape()
                    shaderFactory = BottomFadeShaderFactory()
                }
            ))
        ))

        viewBinding.root.background = drawable
        ViewAnimations.setInsetsListener(viewBinding.root, InsetsPaddingListener)
        // A new view starts with a fresh drawable at layer 0, so the flag is reset to match.
        transitionStarted = false

        // Gesture UI.
        gestureUiComponent.bind(viewBinding.gestureBinding, viewLifecycleOwner)

        // Regular UI.
        viewBinding.closeView.setOnClickListener(::onBackClick)
        viewBinding.storyChapterView.setOnClickListener(::onChapterClick)
        viewBinding.moreView.setOnClickListener(::onSettingsClick)
        viewBinding.playerIconView.setOnClickListener(::onPlayClick)
        viewBinding.playerSpeedView.setOnClickListener(::onSpeedClick)
        // The seek bar reports a progress value and whether the finger is still down; both are
        // passed to the parent's seekByPercent.
        viewBinding.playerSeekProgressBar.touchSeekListener = { progress, touchDown ->
            playFragment.seekByPercent(progress, touchDown)
        }
        viewBinding.playerOrientationView.setOnClickListener(::onOrientationClick)
        viewBinding.lockView.setOnClickListener(::onLockClick)
        // onRootClick only acts in lock mode; updateLockState also sets the root's clickability
        // from the lock state.
        viewBinding.root.setOnClickListener(::onRootClick)
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onChapterClick(view: View) {
        // Portrait opens the chapter dialog for the current story's uuid; landscape slides
        // GreenStoryPlayChapterPanel into the panel container.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val storyUuid = storyRepository.story.uuid
            DialogUtils.showDialog(GreenCollectionChapterDialog().apply {
                arguments = Bundle().apply {
                    putString("bundle_story_uuid", storyUuid)
                }
            }, GreenCollectionChapterDialog::class.java, parentFragmentManager, false)
        } else {
            parentFragmentManager.bindingsFor().replace(FragmentNavigator.forClass(
                R.id.landscape_panel_container,
                requireContext().classLoader,
                GreenStoryPlayChapterPanel::class.java).withAnimations(Transitions.SLIDE_RIGHT_LEFT).apply {
                addToBackStack = true
            })
        }
    }

    private fun onSettingsClick(view: View) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val dialog = StoryPlaySettingsDialog()
            DialogUtils.showDialog(dialog, StoryPlaySettingsDialog::class.java, parentFragmentManager, false)
        } else {
            parentFragmentManager.bindingsFor().replace(FragmentNavigator.forClass(
                R.id.landscape_panel_container,
                requireContext().classLoader,
                GreenStoryPlaySettingPanel::class.java).withAnimations(Transitions.SLIDE_RIGHT_LEFT).apply {
                addToBackStack = true
            })
        }
    }

    /**
     * The icon is not changed here; it follows storyViewModel.playWhenReady through
     * onPlayWhenReadyChanged.
     */
    private fun onPlayClick(view: View) {
        // Toggles from the player's own playWhenReady, not from the playWhenReady value in the
        // view model.
        var playWhenReady = playFragment.playerWrapper.exoPlayer.playWhenReady
        playFragment.playerWrapper.setPlayWhenReady(!playWhenReady)
    }

    private fun onSpeedClick(view: View) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val popup = playbackSpeedPopup ?: PlaybackSpeedPopup(requireActivity())
            val currentSpeed = storyViewModel.videoSpeed.value
            // Speed codes 1 to 4 stand for 0.5x to 2.0x, and the entry matching the current code
            // is marked selected; for example a current value of 3 selects "1.5".
            popup.setEntities(mutableListOf(
                SkyWidget.PopupMenuEntity(4, "2.0", selected = 4 == currentSpeed),
                SkyWidget.PopupMenuEntity(3, "1.5", selected = 3 == currentSpeed),
                SkyWidget.PopupMenuEntity(2, "1.0", selected = 2 == currentSpeed),
                SkyWidget.PopupMenuEntity(1, "0.5", selected = 1 == currentSpeed)
            ))

            // Writing the ViewModel triggers onVideoSpeedChanged, which updates the speed label.
            popup.itemClickListener = { speed, _ ->
                storyViewModel.videoSpeed.value = speed
            }
            popup.show(view)
            playbackSpeedPopup = popup
        } else {
            parentFragmentManager.bindingsFor().replace(FragmentNavigator.forClass(
                R.id.landscape_panel_container,
                requireContext().classLoader,
                GreenStoryPlayVideoSpeedPanel::class.java).withAnimations(Transitions.SLIDE_RIGHT_LEFT).apply {
                addToBackStack = true
            })
        }
    }

    private fun onOrientationClick(view: View) {
        // Requests the opposite orientation through the ViewModel event; the SENSOR variants allow
        // either side of that orientation.
        storyViewModel.playerOrientationEvent.setValue(if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        })
    }

    private fun onLockClick(view: View) {
        // A null value counts as unlocked, so the first click locks.
        storyViewModel.lockMode.value = !(storyViewModel.lockMode.value ?: false)
    }

    private fun onRootClick(view: View) {
        // In lock mode a tap on the overlay toggles the lock button; scheduleLockHide then starts
        // the 3 s hide timer if the button is now visible, or cancels it if hidden.
        if (storyViewModel.lockMode.value == true) {
            viewBinding.lockView.visibility = if (viewBinding.lockView.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            scheduleLockHide()
        }
    }

    private fun scheduleLockHide() {
        // At most one hide timer exists: a timer is only started while locked with the button
        // visible, and any other state cancels the old one.
        val shouldScheduleLockHide = storyViewModel.lockMode.value == true &&
                viewBinding.lockView.visibility == View.VISIBLE
        if (shouldScheduleLockHide) {
            hideLockDisposable?.dispose()
            // The timer runs on the computation scheduler and is observed on the main thread so
            // the view change happens on the UI thread; errors are ignored.
            hideLockDisposable = Completable.timer(LOCK_MODE_DISMISS_IN_MILLIS, TimeUnit.MILLISECONDS)
                .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
                .subscribeBy(onError = {}, onComplete = {
                    viewBinding.lockView.visibility = View.GONE
                })
        } else {
            hideLockDisposable?.dispose()
            hideLockDisposable = null
        }
    }

    private fun refreshUi() {
        // Each step reads only ViewModel or repository state, so the order does not change the
        // result.
        updateTitle()
        applyCleanMode()
        updateLockState()
        updatePlayPauseIcon()
        updateSpeedLabel()
    }

    private fun updateTitle() {
        // Before the story is loaded the title is skipped; onStoryChanged calls updateTitle again
        // later.
        if (!storyRepository.isInitialised) return
        viewBinding.titleView.text = storyRepository.story.titleWithIndex
        viewBinding.playerOrientationView.visibility = if (storyRepository.isSupportRotation) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun applyCleanMode() {
        if (storyViewModel.cleanMode.value == true) {
            // Reversing only after a start keeps a never-shown background at its empty layer.
            if (transitionStarted) {
                (viewBinding.root.background as TransitionDrawable).reverseTransition(200)
                transitionStarted = false
            }
            gestureUiComponent.setSeekBarVisible(true)
            ViewAnimations.fadeOut(viewBinding.toolbarLayout)
            ViewAnimations.fadeOut(viewBinding.bottombarLayout)
            // The lock button is faded only when lockMode is exactly false; in lock mode root taps
            // and the timer control it, and a null value leaves it alone.
            if (storyViewModel.lockMode.value == false) {
                ViewAnimations.fadeOut(viewBinding.lockView)
            }
            // In clean mode the tip moves down by toolbarOffset over 200 ms; the else branch moves
            // it back to 0.
            viewBinding.nextComingUpTipView.animate().translationY(toolbarOffset.toFloat()).setDuration(200L).start()
        } else {
            (viewBinding.root.background as TransitionDrawable).startTransition(200)
            transitionStarted = true
            gestureUiComponent.setSeekBarVisible(false)
            ViewAnimations.fadeIn(viewBinding.toolbarLayout)
            ViewAnimations.fadeIn(viewBinding.bottombarLayout)
            if (storyViewModel.lockMode.value == false) {
                ViewAnimations.fadeIn(viewBinding.lockView)
            }
            viewBinding.nextComingUpTipView.animate().translationY(0F).setDuration(200L).start()
        }
    }

    private fun updatePlayPauseIcon() {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val playIcon = if (landscape) R.drawable.ic_video_play_landscape else R.drawable.ic_video_play
        val pauseIcon = if (landscape) R.drawable.ic_video_pause_landscape else R.drawable.ic_video_pause
        // Pause is shown while playWhenReady is true, and play otherwise, including when the value
        // is null.
        viewBinding.playerIconView.setImageResource(if (storyViewModel.playWhenReady.value == true) {
            pauseIcon
        } else {
            playIcon
        })
    }

    private fun updateSpeedLabel() {
        (viewBinding.playerSpeedView as TextView).text = when (storyViewModel.videoSpeed.value!!) {
            4 -> "2.0"
            3 -> "1.5"
            1 -> "0.5"
            else -> App.context.getString(R.string.story_video_speed)
        }
    }

    private fun updateLockState() {
        val locked = storyViewModel.lockMode.value == true
        viewBinding.lockView.setImageResource(if (locked) {
            R.drawable.ic_story_play_lock
        } else {
            R.drawable.ic_story_play_unlock
        })
        // The root is clickable only while locked, so overlay taps reach onRootClick only in lock
        // mode; when unlocked, the scheduleLockHide call below cancels any pending timer.
        viewBinding.root.isClickable = locked
        scheduleLockHide()
    }

    /**
     * Update the duration label.
     */
    fun updateProgress(currentPosition: Long) {
        // Writes the formatted position into playerTotalDurationView.
        val currentString = DurationFormat.formatDuration(currentPosition)
        viewBinding.playerTotalDurationView.text = currentString
    }

    /**
     * Moves the seek bar, shows the current time, then lets scheduleFade decide on the next-up tip
     * from current and total.
     */
    fun onGestureProgress(progress: Float, current: Long, total: Long, touchDown: Boolean) {
        viewBinding.playerSeekProgressBar.setProgress(progress, touchDown)

        val currentString = DurationFormat.formatDuration(current)

        viewBinding.playerCurrentDurationView.text = currentString

        scheduleFade(current, total)
    }

    /**
     * Cancels the tip animation, dismisses the speed popup and every dialog in the parent fragment
     * manager, and hides the gesture overlays.
     */
    fun release() {
        cancelFade()
        playbackSpeedPopup?.dismiss()
        DialogUtils.dismissAllDialogs(parentFragmentManager)
        gestureUiComponent.hideOverlays()
    }

    private fun onStoryChanged(storyUuid: String) {
        updateTitle()
    }

    private fun onCleanModeChanged(cleanMode: Boolean) {
        applyCleanMode()
    }

    private fun onPlayWhenReadyChanged(playWhenReady: Boolean) {
        updatePlayPauseIcon()
    }

    private fun onVideoSpeedChanged(speed: Int) {
        updateSpeedLabel()
    }

    private fun onLockModeChanged(locked: Boolean) {
        updateLockState()
    }

    /**
     * Show the next coming up tip when playing the 5s left.
     */
    private fun scheduleFade(current: Long, total: Long) {
        // Example: total 60000 and current 56000 give remaining 4000, which is in 300..5000, so
        // the tip may start; remaining 200 or 8000 cancels it.
        val remaining = total - current
        if (remaining in 300L..5000L) {
            // 0-5s
            if (fadeAnimator == null) { // start fade once a time
                val nextStory = storyRepository.nextReleasedStory
                // The tip only shows when a next released story exists and continuous play is on.
                if (nextStory != null && storyViewModel.continuousPlay.value == true) {
                    val show = ObjectAnimator.ofFloat(viewBinding.nextComingUpTipView, View.ALPHA, 0F, 1F)
                        .setDuration(300)
                    val dismiss = ObjectAnimator.ofFloat(viewBinding.nextComingUpTipView, View.ALPHA, 1F, 0F)
                        .setDuration(300)
                    // Both animations start together; dismiss waits 2300 ms, so the tip fades in
                    // over 0 to 300 ms, holds, and is fully hidden at 2600 ms.
                    dismiss.startDelay = 2300L
                    fadeAnimator = AnimatorSet()
                    fadeAnimator!!.playTogether(show, dismiss)
                    fadeAnimator!!.start()
                }
            }
        } else {
            // stop fade
            cancelFade()
        }
    }

    private fun cancelFade() {
        // Alpha is forced to 0 right away, so a cancelled fade leaves the tip hidden rather than
        // half-visible.
        viewBinding.nextComingUpTipView.alpha = 0F
        fadeAnimator?.cancel()
        fadeAnimator = null
    }

    private fun onReportEvent(event: StoryViewModel.Report?) {
        // The argument is ignored and the current value is read again; a null value makes this a
        // no-op.
        val reportEvent = storyViewModel.reportEvent.getValue() ?: return
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the back stack is first popped to the settings panel entry, then the
            // report panel is pushed with SLIDE_RIGHT_LEFT animations.
            parentFragmentManager.bindingsFor().popBackStackTo(GreenStoryPlaySettingPanel::class.java)
            parentFragmentManager.bindingsFor().replace(FragmentNavigator.forFragment(
                R.id.landscape_panel_container,
                GreenStoryPlayReportPanel().apply {
                    arguments = Bundle().apply {
                        val objectParams = ReportRequests.createObjectParams(reportEvent.uuid, reportEvent.objectType)
                        val types = ReportRequests.TYPE_COMMON
                        // The TYPE_COMMON array is stored under "bundle_int_array" only when it
                        // has entries.
                        if (types.isNotEmpty()) {
                            putStringArray("bundle_int_array", types)
                        }
                        // The report target built from the event's uuid and object type travels as
                        // a fastjson string.
                        putString("bundle_json", JSON.toJSONString(objectParams))
                    }
                }).withAnimations(Transitions.SLIDE_RIGHT_LEFT).apply {
                addToBackStack = true
            })
        } else {
            // Portrait shows ReportDialog with the same object params and TYPE_COMMON.
            DialogUtils.showDialog(ReportDialog.newInstance(
                ReportRequests.createObjectParams(reportEvent.uuid, reportEvent.objectType),
                ReportRequests.TYPE_COMMON), ReportDialog::class.java, parentFragmentManager, false)
        }
    }

    /**
     * A factory to create a [LinearGradient] shader.
     */
    private inner class ToolbarShaderFactory : ShapeDrawable.ShaderFactory() {
        /**
         * Inner class because it reads the fragment's resources for orientation. The gradient runs
         * from about 30% black (alpha 0x4D) at the top to transparent at lastY. lastY is the
         * portrait toolbar height plus, on API 23+, the status bar height, or the landscape
         * toolbar height.
         */
        override fun resize(width: Int, height: Int): Shader {
            val lastY: Float = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.story_toolbar_portrait_height).toFloat() +
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ScreenUtils.getStatusBarHeight().toFloat()
                } else {
                    0F
                }
            } else {
                ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.story_toolbar_landscape_height).toFloat()
            }
            return LinearGradient(0F, 0F, 0F, lastY, intArrayOf(0x4D000000, 0), null, Shader.TileMode.CLAMP)
        }
    }

    /**
     * A factory to create a [LinearGradient] shader.
     */
    private class BottomFadeShaderFactory : ShapeDrawable.ShaderFactory() {
        /**
         * The gradient goes from transparent at height minus fadingHeight to about 50% black at
         * the bottom. For example, with height 1000 and fadingHeight 200 it spans y 800 to 1000,
         * and CLAMP keeps everything above 800 transparent.
         */
        override fun resize(width: Int, height: Int): Shader {
            val fadingHeight = ViewUtils.getDimensionPixelSizeById(App.context,
                R.dimen.story_bottom_bar_fading_height).toFloat()
            return LinearGradient(0F, height - fadingHeight, 0F,
                height.toFloat(), intArrayOf(0, 0x80000000.toInt()), null, Shader.TileMode.CLAMP)
        }
    }

    companion object {
        /**
         * How long the lock button stays visible after a root tap in lock mode before it hides.
         */
        private const val LOCK_MODE_DISMISS_IN_MILLIS = 3000L
    }

    /**
     * Applies the window insets from [DetailDecor] as padding of the target view.
     */
    private object InsetsPaddingListener : (View, WindowInsetsCompat) -> Unit {
        override fun invoke(targetView: View, windowInsetsCompat: WindowInsetsCompat) {
            // DetailDecor turns the window insets into padding, which is applied to all four sides
            // of the overlay root.
            val insets = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
            targetView.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }
    }
}
