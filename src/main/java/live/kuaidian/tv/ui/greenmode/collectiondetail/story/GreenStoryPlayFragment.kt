/*
 * Plays one story video from a collection with ExoPlayer and drives the screen around it: loading,
 * orientation, gestures, clean mode, and the end and error overlays. onViewCreated builds the
 * StoryState, the PlayerController and the LiveData observers, then calls fetchStory. When a load
 * completes, the story uuid is published to apiStoryChanged, and onApiStoryChanged either asks the
 * activity to rotate or calls loadVideo directly. A rotation that reaches onConfigurationChanged
 * reloads with loadVideo(true). Switching stories goes through switchStory, which reports the
 * outgoing story's progress before StoryState replaces it. storyRepository.watchProgress,
 * firstPlay and pauseCount are shared by the loading, playback and lifecycle paths.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSON
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import li.etc.media.exoplayer.ExoPlayerFactory
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import etc.unicorn.EventTimer
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.StoryPlayBinding
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.format.DurationFormat
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.track.StoryWatchTrack
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.GreenCollectionDetailActivity
import live.kuaidian.tv.ui.greenmode.collectiondetail.gesture.GestureController
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.end.GreenStoryPlayEndFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.error.GreenStoryException
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.error.GreenStoryPlayErrorFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.player.PlayerController
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.playerUI.GreenStoryPlayerUiFragment

class GreenStoryPlayFragment : BaseFragment(R.layout.fragment_green_story_play) {

    /**
     * Current story, its portrait and landscape videos, and the watch progress. It is set in
     * onViewCreated, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var storyRepository: StoryState
    private lateinit var collectionRepository: CollectionRepository
    /**
     * Created per view in onViewCreated around a fresh ExoPlayer, which onDestroyView releases.
     */
    lateinit var playerWrapper: PlayerController

    private val viewBinding: StoryPlayBinding by viewBinding(StoryPlayBinding::bind)

    private val vibrator by lazy { App.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    /**
     * Not started on creation: only onConfigurationChanged and onLockMode(false) enable it.
     */
    private val rotationListener by lazy { RotationListener(requireActivity()) }
    private val gestureController by lazy {
        GestureController(requireActivity(), GesturePlayerBridge(), GestureCallbacks())
    }
    private val activityViewModel by activityViewModels<CollectionViewModel>()
    private val storyViewModel by viewModels<StoryViewModel>()

    /**
     * Selects the plain resume path in loadVideo for the first load of each story.
     * onApiStoryChanged sets it back to true, and loadVideo clears it.
     */
    private var firstPlay = true
    /**
     * Stays 0 until a configuration change reaches this fragment. While it is 0, onApiStoryChanged
     * picks the orientation from the videos the story has.
     */
    private var currentOrientation = 0
    /**
     * Held outside disposables, so the disposables.clear() call in onDestroyView does not cancel
     * the final report started just before it.
     */
    private var progressDisposable: Disposable? = null
    private var cleanModeDisposable: Disposable? = null
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be GreenCollectionDetailActivity; any other activity makes this cast
        // throw.
        collectionRepository = (requireActivity() as GreenCollectionDetailActivity).repository
        // Restores from the keys written in onSaveInstanceState when savedInstanceState is
        // present.
        storyRepository = StoryState(requireArguments(), savedInstanceState)
        trackingHelper.reset()

        ViewAnimations.setInsetsListener(viewBinding.root) { _, _ -> }
        // Other methods find this child by the playerUiContainer id and use a safe cast, so calls
        // made before it is attached are skipped.
        childFragmentManager.bindingsFor().replace(
            FragmentNavigator.FragmentRequest(viewBinding.playerUiContainer.id)
                .withClass(requireContext().classLoader, GreenStoryPlayerUiFragment::class.java)
                .withAnimations(Transitions.FAST_CROSS_FADE)
        )
        // Every touch-up restarts the five-second countdown to clean mode.
        viewBinding.root.touchActionUpChangeListener = {
            scheduleAutoClean()
        }

        val exoPlayer = ExoPlayerFactory.create(App.context)
        playerWrapper = PlayerController(exoPlayer, playerListener)
        viewBinding.playerView.setPlayer(exoPlayer)

        // Wires the inflated error layout: close leaves the screen, and reconnect shows loading
        // and repeats the whole fetch.
        viewBinding.emptyView.EmptyStatusDelegate().setInflateListener { _, inflated ->
            ViewAnimations.setInsetsListener(inflated) { _, _ -> }
            inflated.findViewById<View>(R.id.close)!!.setOnClickListener {
                requireActivity().onBackPressed()
            }
            inflated.findViewById<View>(R.id.reconnect)!!.setOnClickListener {
                viewBinding.emptyView.showLoading()
                fetchStory()
            }
        }.reconnectWith(null)

        gestureController.attach(viewBinding.root)

        // This fragment both writes apiStoryChanged (in fetchStory) and observes it. LiveData
        // dispatches each setValue, so reloading the same uuid still reaches onApiStoryChanged.
        activityViewModel.storyChangeEvent.observe(viewLifecycleOwner, ::onStoryChanged)
        activityViewModel.apiStoryChanged.observe(viewLifecycleOwner, ::onApiStoryChanged)
        activityViewModel.activityWindowHasFocus.observe(viewLifecycleOwner, ::onWindowFocus)
        storyViewModel.also {

            it.videoSpeed.observe(viewLifecycleOwner, ::onVideoSpeed)
            it.cleanMode.observe(viewLifecycleOwner, ::onCleanMode)
            it.textureScaleToFit.observe(viewLifecycleOwner, ::onTextureScale)
            it.replayEvent.observe(viewLifecycleOwner, ::onReplay)
            it.playerOrientationEvent.observe(viewLifecycleOwner, ::onOrientationRequest)
            it.lockMode.observe(viewLifecycleOwner, ::onLockMode)
            it.interceptPlayWhenReady.observe(viewLifecycleOwner, ::onIntercept)
        }

        // First load. Playback starts only after it completes and onApiStoryChanged runs.
        fetchStory()

        // Gestures are disabled while end or error screens sit on the child back stack. This
        // listener turns them back on once the stack is empty.
        childFragmentManager.addOnBackStackChangedListener(BackStackListener())
    }

    private fun fetchStory() {
        // fetch story detail then fetch composite
        val completable = storyRepository.loadStory()
            .andThen(storyRepository.prepareNextStory(collectionRepository.chapterList))
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
        // Errors of both kinds end in showStoryError, which locks gestures and shows the error
        // overlay. A GreenStoryException's own message is shown as is; other errors are turned
        // into a message by ErrorMessageHandler.
        disposables.add(completable.subscribeBy(onError = {
            if (it is GreenStoryException) {
                showStoryError(it.message)
            } else {
                ErrorMessageHandler(it) { message, _ -> showStoryError(message) }
            }
        }, onComplete = {
            activityViewModel.apiStoryChanged.value = storyRepository.storyComposite.story.uuid
        }))
    }

    /**
     * The end screen goes on the back stack, so popping it empties the stack and BackStackListener
     * re-enables gestures. Hiding detaches it by class.
     */
    private fun playEndVisible(visible: Boolean) {
        if (visible) {
            setPlayWhenReadyLocked(false)
            val request = FragmentNavigator.FragmentRequest(viewBinding.childFragmentContainer.id)
                .withClass(requireContext().classLoader, GreenStoryPlayEndFragment::class.java)
                .withAnimations(Transitions.FAST_CROSS_FADE)
            request.addToBackStack = true
            childFragmentManager.bindingsFor().attach(request)
        } else {
            childFragmentManager.bindingsFor().detachClass(GreenStoryPlayEndFragment::class.java)
        }
    }

    /**
     * Loads the video that matches the current orientation and returns silently when there is none
     * or it has no URL. autoPlayIfNeeded is true only from onConfigurationChanged. Together with
     * firstPlay, it decides whether to keep the previous position and play state across a
     * rotation.
     */
    private fun loadVideo(autoPlayIfNeeded: Boolean) {
        val video = storyRepository.getVideo(resources.configuration.orientation) ?: return
        val videoPlayUrl = video.videoPlayUrl ?: return
        (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.also {
            it.updateProgress(0)
            it.onGestureProgress(0f, 0, 0, true)
        }
        val duration = video.duration
        val watchProgress = storyRepository.watchProgress
        val pWrapper = playerWrapper
        // Read before prepare(), which moves an idle player into buffering, so these values
        // describe the player as it was before the reload.
        val isPlayingBefore = pWrapper.playWhenReady
        val stateBefore = pWrapper.playbackState
        pWrapper.exoPlayer.setMediaItem(MediaItem.fromUri(videoPlayUrl))
        pWrapper.exoPlayer.prepare()

        // Example: rotating while a 60000 ms video plays at 30000 ms finds the player READY, seeks
        // to 30000 and keeps playing. A paused player stays paused.
        if (autoPlayIfNeeded && !firstPlay) {
            when (stateBefore) {
                // Idle means nothing was playing before. Example: with duration 60000 and progress
                // 59500, only 500 ms remain, so there is no seek and playback starts from the
                // start.
                Player.STATE_IDLE -> {
                    if (storyRepository.autoSeekProgress && duration - watchProgress > 1000) { // only resume when more than a second remains
                        playerWrapper.seekTo(watchProgress)
                    }
                    playerWrapper.setPlayWhenReady(true)
                }
                // Example: progress 65000 against duration 60000 seeks to 60000 and stores 60000
                // as the progress.
                Player.STATE_BUFFERING,
                Player.STATE_READY -> {
                    if (watchProgress > duration) {  // progress beyond the end, clamp to duration
                        playerWrapper.seekTo(duration)
                        storyRepository.watchProgress = duration
                    } else {
                        playerWrapper.seekTo(watchProgress)
                    }
                    playerWrapper.setPlayWhenReady(isPlayingBefore)
                }
                else/* ENDED */ -> {
                    // Before the reload the player had ended, so the new item is put at its end
                    // and marked fully watched.
                    playerWrapper.seekTo(duration)
                    storyRepository.watchProgress = duration
                    playerWrapper.setPlayWhenReady(true)
                }
            }
        } else {
            // autoSeekProgress is true for stories picked through onStoryChanged and false for
            // continuous play, whose next story starts from the beginning.
            if (storyRepository.autoSeekProgress && duration - watchProgress > 1000) { // only resume when more than a second remains
                playerWrapper.seekTo(watchProgress)
            }
            playerWrapper.setPlayWhenReady(true)
        }
        firstPlay = false
    }

    /**
     * Receives PlayerController's callbacks and routes them to the player UI child, the empty view
     * and the story state.
     */
    private inner class PlayerListener : PlayerController.PlayerListener {

        override fun onProgress(current: Long, total: Long, percentage: Float, isScrubbing: Boolean) {
            // Updated on every tick. This value feeds reportProgress, onSaveInstanceState and the
            // resume logic in loadVideo.
            storyRepository.watchProgress = current
            (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.onGestureProgress(percentage, current, total, isScrubbing)
        }

        /**
         * Shows the seek overlay. seekByPercent passes the seek target as buffered. Example: 30000
         * of 120000 gives 25 on the progress bar, and a total of 0 gives 0. While scrubbing, the
         * overlay fades out after 100 ms over 200 ms.
         */
        override fun onBufferedUpdate(buffered: Long, total: Long, isScrubbing: Boolean) {
            (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.gestureUiComponent?.apply {
                hideOverlays()
                viewBinding.apply {
                    currentDurationView.text = DurationFormat.formatDuration(buffered)
                    totalDurationView.text = " / ${DurationFormat.formatDuration(total)}"
                    seekProgressBar.progress = if (total > 0) (buffered * 100f / total).toInt() else 0
                    seekLayout.alpha = 1f
                    seekLayout.isVisible = true
                    if (isScrubbing) {
                        seekLayout.animate().apply {
                            alpha(0f)
                            startDelay = 100
                            duration = 200
                        }.start()
                    }
                }
            }
        }

        override fun onDurationChanged(total: Long) {
            (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.updateProgress(total)
        }

        override fun onBuffering() {
            viewBinding.emptyView.showLoading()
        }

        /**
         * With continuous play on and a next released story, switches to it from the start.
         * Otherwise it clears the child UI, restores the chosen speed (undoing a held 1.5x long
         * press) and shows the end screen.
         */
        override fun onEnded() {
            val nextStory = storyRepository.nextReleasedStory
            if (storyViewModel.continuousPlay.value == true && nextStory != null) {
                storyRepository.autoSeekProgress = false
                switchStory(nextStory)
            } else {
                resetPlayer()
                applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
                playEndVisible(true)
            }
        }

        override fun onReady() {
            viewBinding.emptyView.showContent()
        }

        override fun onError(hint: String) {
            viewBinding.emptyView.showError(hint)
        }

        /**
         * Inflating a ViewStub a second time would fail, so a blocker that is already shown is
         * left alone.
         */
        override fun onMobileNetworkBlocked() {
            if (ViewUtils.isInflated(viewBinding.nonWifiViewStub)) {
                return
            }
            val inflate = viewBinding.nonWifiViewStub.inflate()
            val button = inflate.findViewById<View>(R.id.story_play_video_network_continue_button)!!
            button.setOnClickListener {
                // Stored on the session, so later videos are not blocked on mobile data.
                UserSession.instance.allowPlayVideoInMobileNetwork = true
                viewBinding.nonWifiViewStub.visibility = View.GONE
                playerWrapper.setPlayWhenReady(true)
            }
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            // onIntercept reads this value to remember whether to resume after an interception.
            storyViewModel.playWhenReady.value = isPlaying
        }
    }

    /**
     * What the gestures read from the player: whether it plays, and the position as a fraction.
     */
    private inner class GesturePlayerBridge : GestureController.PlayerBridge {
        override var isPlaying: () -> Boolean = { playerWrapper.isPlaying }
        /**
         * Position over duration. Example: 15000 of 60000 gives 0.25.
         */
        override var progress: () -> Float = { playerWrapper.exoPlayer.currentPosition.toFloat() / playerWrapper.exoPlayer.duration }
    }

    /**
     * Swipes seek and set brightness or volume, a long press plays faster while held, a tap
     * toggles clean mode.
     */
    private inner class GestureCallbacks : GestureController.GestureCallback {
        override var updateBrightness: (Float, Boolean) -> Unit = { brightness, finish -> showGestureLevel(false, brightness, finish) }
        override var updateVolume: (Float, Boolean) -> Unit = { volume, finish -> showGestureLevel(true, volume, finish) }
        /**
         * The Boolean is passed as seekByPercent's isScrubbing, which decides whether a real seek
         * happens.
         */
        override var updateProgress: (Float, Boolean) -> Unit = { percentage, isScrubbing -> seekByPercent(percentage, isScrubbing) }
        /**
         * While held, a long press shows the speed badge, vibrates for 100 ms and plays at 1.5x.
         * On release, the speed index from storyViewModel is applied again.
         */
        override var updateSpeedPlay: (Boolean) -> Unit = { needSpeedPlay ->
            (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.gestureUiComponent?.showSpeedLayout(needSpeedPlay)
            if (needSpeedPlay) {
                vibrator.vibrate(100)
                playerWrapper.setPlaybackParameters(PlaybackParameters(1.5f))
            } else {
                applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
            }
        }
        /**
         * A null clean mode counts as off, so the first tap turns clean mode on.
         */
        override var onSingleTap: () -> Unit = { storyViewModel.cleanMode.value = !(storyViewModel.cleanMode.value ?: false) }
    }

    /**
     * Shows the volume or brightness overlay at value × 100. Example: 0.42 gives 42. On the final
     * update it fades after 100 ms over 200 ms. It returns when the player UI child is absent.
     */
    private fun showGestureLevel(volume: Boolean, value: Float, finish: Boolean) {
        val component = (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.gestureUiComponent ?: return
        component.hideOverlays()
        val layout = if (volume) component.viewBinding.volumeLayout else component.viewBinding.brightnessLayout
        (if (volume) component.viewBinding.volumeProgressBar else component.viewBinding.brightnessProgressBar).progress = (value * 100f).toInt()
        layout.alpha = 1f
        layout.isVisible = true
        if (finish) {
            layout.animate().alpha(0f).setStartDelay(100).setDuration(200).start()
        }
    }

    /**
     * Initialised at construction, so it exists before onViewCreated passes it to
     * PlayerController.
     */
    private val playerListener = PlayerListener()
    /**
     * Reset for each new story, paused and resumed with the fragment, and passed to
     * StoryWatchTrack along with the progress.
     */
    private val trackingHelper = EventTimer()

    /**
     * Cancels any pending report and sends a new one for the video of the current orientation.
     * Within 1000 ms of the end the full duration is sent. Example: duration 60000 and progress
     * 59200 reports 60000. Before the story is loaded, an IllegalStateException goes to
     * ErrorMessageHandler.
     */
    private fun reportProgress(progress: Long) {
        progressDisposable?.dispose()
        progressDisposable = storyRepository.run {
            val currentOrientation = resources.configuration.orientation
            if (isInitialised) {
                val video = (if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) landscapeVideo else portraitVideo)
                if (video != null && video.duration - progress <= 1000) {
                    StoryApi.reportWatchProgress(story.uuid, video.duration)
                } else {
                    StoryApi.reportWatchProgress(story.uuid, progress)
                }
            } else {
                Single.error(IllegalStateException("video not initialised"))
            }
        }.compose(li.etc.skyhttpclient.d.RxSchedulers.ioToMain()).subscribeBy(onError = { ErrorMessageHandler(it) }, onSuccess = {})
    }

    /**
     * A story chosen from the collection resumes its saved progress. The tracking properties are
     * read after switchStory, so they name the new story.
     */
    private fun onStoryChanged(story: StoryItem) {
        storyRepository.autoSeekProgress = true
        switchStory(story)
        screenTrackProperties["collection_uuid"] = collectionRepository.collectionUuid
        screenTrackProperties["story_uuid"] = storyRepository.story.uuid
    }

    /**
     * Records the orientation so later stories keep it. It then clears child screens and dialogs,
     * turns on the rotation sensor, reapplies texture scale and speed, and reloads while keeping
     * position and play state.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        currentOrientation = newConfig.orientation
        resetPlayer()
        rotationListener.enable()
        viewBinding.playerView.setTextureScale(storyViewModel.textureScaleToFit.value ?: false, newConfig.orientation)
        applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
        loadVideo(true)
    }

    /**
     * Runs after each completed load. It unlocks gestures and marks the next load as the story's
     * first. Example with no rotation yet: a story with a landscape video on a portrait screen
     * requests sensor landscape, and the video loads when the new configuration arrives. Landscape
     * wins when both videos exist.
     */
    private fun onApiStoryChanged(uuid: String?) {
        if (storyRepository.isInitialised) {
            setPlayWhenReadyLocked(true)
            viewBinding.playerUiContainer.isVisible = true
            firstPlay = true
            if (currentOrientation == 0/* default */) { // orientation not changed yet, follow the available video
                when {
                    storyRepository.hasLandscapeVideo -> {
                        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        } else {
                            loadVideo(false)
                        }
                    }
                    storyRepository.hasPortraitVideo -> {
                        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                            storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                        } else {
                            loadVideo(false)
                        }
                    }
                }
            } else { // keep the current orientation unless only the other video exists
                when {
                    // Example: on a landscape screen, a story with only a portrait video requests
                    // portrait. In every other case the video for the current orientation is
                    // loaded, and loadVideo does nothing if there is none.
                    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                        if (!storyRepository.hasLandscapeVideo && storyRepository.hasPortraitVideo) {
                            storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                        } else {
                            loadVideo(false)
                        }
                    }
                    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                        if (!storyRepository.hasPortraitVideo && storyRepository.hasLandscapeVideo) {
                            storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        } else {
                            loadVideo(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument is not used: scheduleAutoClean reads focus from activityWindowHasFocus itself.
     */
    private fun onWindowFocus(hasFocus: Boolean) {
        scheduleAutoClean()
    }

    private fun onVideoSpeed(speedIndex: Int) {
        applyPlaybackSpeed(speedIndex)
    }

    /**
     * Turning clean mode on cancels the pending timer. Turning it off restarts the countdown.
     */
    private fun onCleanMode(isCleanMode: Boolean) {
        gestureController.rootLayout.cleanMode = isCleanMode
        if (isCleanMode) {
            cleanModeDisposable?.dispose()
        } else {
            scheduleAutoClean()
        }
    }

    private fun onTextureScale(isScale: Boolean) {
        viewBinding.playerView.setTextureScale(isScale, resources.configuration.orientation)
    }

    /**
     * Unlocks gestures, removes the end screen and restarts from zero whatever value was posted.
     */
    private fun onReplay(replay: Boolean?) {
        setPlayWhenReadyLocked(true)
        playEndVisible(false)
        playerWrapper.seekTo(0)
        playerWrapper.setPlayWhenReady(true)
    }

    /**
     * A null request is ignored. rotateBySameOrientation stops the sensor from overriding the
     * requested orientation until the device is held along the display's new axis.
     */
    private fun onOrientationRequest(requestedOrientation: Int?) {
        if (requestedOrientation == null) return
        rotationListener.rotateBySameOrientation = true
        requireActivity().requestedOrientation = requestedOrientation
    }

    /**
     * Lock mode turns off the sensor and all gestures and forces clean mode. Unlocking reverses
     * each of these.
     */
    private fun onLockMode(lockMode: Boolean) {
        if (lockMode) {
            rotationListener.disable()
            storyViewModel.cleanMode.value = true
            gestureController.setProcessTouchEvents(false)
        } else {
            rotationListener.enable()
            storyViewModel.cleanMode.value = false
            gestureController.setProcessTouchEvents(true)
        }
    }

    /**
     * Counts nested interceptions. Example: two intercepts then two releases. Only the first
     * intercept saves the play state, the first release leaves 1, and the second restores the
     * saved state. Extra releases below zero reset the count to 0.
     */
    private val pauseCount = AtomicInteger()

    private var wasPlayWhenReady = false

    private fun onIntercept(intercept: Boolean) {
        if (intercept) {
            if (pauseCount.get() == 0) {
                wasPlayWhenReady = storyViewModel.playWhenReady.value ?: false
            }
            pauseCount.incrementAndGet()
            playerWrapper.setPlayWhenReady(false)
        } else {
            val remains = pauseCount.decrementAndGet()
            if (remains == 0) {
                playerWrapper.setPlayWhenReady(wasPlayWhenReady)
            }
            if (remains < 0) {
                pauseCount.set(0)
            }
        }
    }

    /**
     * Only toggles gesture handling; playback itself is not changed here.
     */
    private fun setPlayWhenReadyLocked(playWhenReady: Boolean) {
        gestureController.setProcessTouchEvents(playWhenReady)
    }

    private inner class BackStackListener : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            setPlayWhenReadyLocked(childFragmentManager.backStackEntryCount == 0)
        }
    }

    /**
     * Ignores the story already shown. The order matters: the outgoing story's progress and watch
     * time are reported while StoryState still holds it, and only then does changeStory replace it
     * and fetchStory load the new one.
     */
    private fun switchStory(story: StoryItem) {
        if (storyRepository.story.uuid == story.uuid) return
        setPlayWhenReadyLocked(false)
        playEndVisible(false)
        resetPlayer()
        applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
        PlayerController.dispatch(playerWrapper.exoPlayer)
        val playbackState = playerWrapper.playbackState
        // An ended player reports the full duration. Otherwise the last tracked progress is used.
        // When the ended story has no video for this orientation, -1 skips the report.
        val progress = if (playbackState == Player.STATE_ENDED) {
            storyRepository.getVideo(resources.configuration.orientation)?.duration ?: -1
        } else {
            storyRepository.watchProgress
        }
        if (progress >= 0) {
            reportProgress(progress)
        }
        if (storyRepository.isInitialised) {
            StoryWatchTrack.reportStoryWatch(storyRepository.storyComposite, progress, trackingHelper)
        }
        // Starts a fresh watch timer for the incoming story.
        trackingHelper.reset()

        storyRepository.changeStory(story)

        fetchStory()
    }

    /**
     * Releases the player UI child, pops the end and error screens at once, and dismisses dialogs
     * in the parent fragment manager.
     */
    private fun resetPlayer() {
        (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? GreenStoryPlayerUiFragment)?.release()
        childFragmentManager.bindingsFor().popAllBackStackImmediate()
        DialogUtils.dismissAllDialogs(parentFragmentManager)
    }

    /**
     * Maps the speed index: 1 → 0.5x, 2 → 1x, 3 → 1.5x, 4 → 2x, and any other value → 1x. It skips
     * the call when the player already runs at that speed.
     */
    private fun applyPlaybackSpeed(speedIndex: Int) {
        val playerSpeed = when (speedIndex) {
            1 -> 0.5f
            2 -> 1f
            3 -> 1.5f
            4 -> 2f
            else -> 1f
        }
        if (playerWrapper.exoPlayer.playbackParameters.speed != playerSpeed) {
            playerWrapper.setPlaybackParameters(PlaybackParameters(playerSpeed))
        }
    }

    /**
     * Resumes only when no interception is holding playback.
     */
    override fun onResume() {
        super.onResume()
        trackingHelper.resume()
        if (pauseCount.get() == 0) {
            playerWrapper.setPlayWhenReady(true)
        }
    }

    override fun onPause() {
        super.onPause()
        trackingHelper.pause()
        playerWrapper.setPlayWhenReady(false)
    }

    /**
     * StoryState reads these keys back in onViewCreated. The composite and videos are written only
     * once the story has loaded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        storyRepository.run {
            outState.putString("bundle_story", JSON.toJSONString(story))
            outState.putLong("bundle_watch_progress", watchProgress)
            if (isInitialised) {
                outState.putString("bundle_story_composite", JSON.toJSONString(storyComposite))
                outState.putString("bundle_video", JSON.toJSONString(portraitVideo))
                outState.putString("bundle_extra_data", JSON.toJSONString(landscapeVideo))
            }
        }
    }

    /**
     * The final watch time and progress are sent before the player is released. The activity is
     * then put back to portrait.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        storyRepository.run {
            if (isInitialised) {
                StoryWatchTrack.reportStoryWatch(storyComposite, watchProgress, trackingHelper)
            }
            reportProgress(watchProgress)
        }
        playerWrapper.exoPlayer.release()
        disposables.clear()
        rotationListener.disable()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Does nothing while the duration is unknown. Example: 0.25 of 120000 targets 30000. Pending
     * messages on the controller's handler are cleared and the UI is updated straight away. The
     * player only seeks when scrubbing and not ended.
     */
    fun seekByPercent(percentage: Float, isScrubbing: Boolean) {
        playerWrapper.apply {
            val total = exoPlayer.duration
            if (total == C.TIME_UNSET) {
                return@apply
            }
            val target = (total * percentage).toLong()
            handler.removeCallbacksAndMessages(null)
            processorListener.onProgress(target, total, percentage, true)
            processorListener.onBufferedUpdate(target, total, isScrubbing)
            if (isScrubbing && exoPlayer.playbackState != Player.STATE_ENDED) {
                seekTo(target)
            }
        }
    }

    // Enters clean mode once the controls have stayed untouched for five seconds.
    private fun scheduleAutoClean() {
        // Starts the countdown only when no finger is down, the window has focus and clean mode is
        // off. Otherwise any pending countdown is cancelled.
        if (viewBinding.root.isTouchActionUp() &&
            activityViewModel.activityWindowHasFocus.value == true &&
            storyViewModel.cleanMode.value != true
        ) {
            cleanModeDisposable?.dispose()
            val timer = Completable.timer(5000L, TimeUnit.MILLISECONDS)
                .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
            // Checked again on completion, since clean mode may have been turned on meanwhile.
            cleanModeDisposable = timer.subscribeBy(onError = {}, onComplete = {
                if (storyViewModel.cleanMode.value != true) {
                    storyViewModel.cleanMode.value = true
                }
            })
            return
        }
        cleanModeDisposable?.dispose()
        cleanModeDisposable = null
    }

    /**
     * Locks gestures and shows the error screen with the given message. A null message is passed
     * through as is.
     */
    private fun showStoryError(message: String?) {
        setPlayWhenReadyLocked(false)
        val errorFragment = GreenStoryPlayErrorFragment().apply {
            arguments = Bundle().apply {
                putString("bundle_message", message)
            }
        }
        childFragmentManager.bindingsFor().attach(
            FragmentNavigator.forFragment(viewBinding.childFragmentContainer.id, errorFragment)
                .withAnimations(Transitions.FAST_CROSS_FADE)
        )
    }

    /**
     * Follows the device sensor to set the activity's orientation, but only while system
     * auto-rotate is on and the story allows rotation.
     */
    inner class RotationListener(context: Context) : OrientationEventListener(context) {

        /**
         * While true, readings are ignored until they match the display's current axis. Example:
         * after landscape is requested and the device is still upright at 0°, a display rotation
         * of 90 is not the same axis, so nothing happens.
         */
        var rotateBySameOrientation = true

        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            if (!isAutoRotateEnabled) {
                rotateBySameOrientation = false
                return
            }
            // A story that does not allow rotation stops the sensor entirely. Only
            // onConfigurationChanged or onLockMode(false) restart it.
            if (!storyRepository.isSupportRotation) {
                rotateBySameOrientation = false
                disable()
                return
            }
            val rotation = requireActivity().windowManager.defaultDisplay.rotation
            val currentVideoOrientation = when {
                // Each target takes a ±10° window: 0 → portrait, 90 → reverse landscape, 180 →
                // reverse portrait, 270 → landscape. Readings between windows, such as 45, change
                // nothing.
                orientation in 350..360 || orientation in 0..10 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                orientation in 80..100 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                orientation in 170..190 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                orientation in 260..280 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> return
            }
            val isSamePosition = if (currentVideoOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                currentVideoOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            ) {
                rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
            } else {
                rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            }

            if (rotateBySameOrientation && !isSamePosition) return
            rotateBySameOrientation = false

            requireActivity().requestedOrientation = currentVideoOrientation
        }
    }

    companion object {

        /**
         * Reads the system auto-rotate setting; a missing value counts as off.
         */
        val isAutoRotateEnabled: Boolean
            get() = Settings.System.getInt(App.context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    }
}
