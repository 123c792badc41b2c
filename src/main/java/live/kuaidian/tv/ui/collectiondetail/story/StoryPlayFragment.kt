/*
 * Plays one story's video inside the collection detail screen, with a danmaku overlay, touch
 * gestures, sensor-driven rotation and child fragments for the player controls, the end screen and
 * the error screen. onViewCreated builds an ExoPlayer wrapped in a PlayerController, wires the
 * danmaku and gesture components, observes the collection and story view models, and then calls
 * fetchStory. When the fetch completes, apiStoryChanged is set, and its observer either picks an
 * orientation or calls loadVideo. Player callbacks come back through playerListener, which updates
 * the controls fragment, the loading view, the danmaku playback and the stored watch progress.
 * storyRepository is the state that all of these share: the current story, its videos, the watch
 * progress and the autoSeekProgress flag.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewStub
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
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.StoryPlayBinding2
import live.kuaidian.tv.binding.GestureOverlayBinding
import live.kuaidian.tv.model.danmaku.display.DanmakuDisplay
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.network.exception.IgnoreNetworkErrorAction
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.format.DurationFormat
import live.kuaidian.tv.tools.cache.BitmapCache
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.track.StoryWatchTrack
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.component.DanmakuManager
import live.kuaidian.tv.ui.collectiondetail.component.GestureController
import live.kuaidian.tv.ui.collectiondetail.story.end.StoryPlayEndFragment
import live.kuaidian.tv.ui.collectiondetail.story.error.StoryException
import live.kuaidian.tv.ui.collectiondetail.story.error.StoryPlayErrorFragment
import live.kuaidian.tv.ui.collectiondetail.story.player.PlayerController
import live.kuaidian.tv.ui.collectiondetail.story.playerUI.StoryPlayerUiFragment
import live.kuaidian.tv.view.a.DanmakuDisplayerFactory
import master.flame.danmaku.ui.widget.DanmakuView

/**
 * The player lives only as long as the view: it is created in onViewCreated and released in
 * onDestroyView, so playerWrapper and storyRepository can be used only between those two calls.
 */
class StoryPlayFragment : BaseFragment(R.layout.fragment_story_play) {

    /**
     * Built in onViewCreated from the arguments and any saved state, and written back out in
     * onSaveInstanceState. switchStory replaces its story and clears its videos before each new
     * fetch.
     */
    lateinit var storyRepository: StoryDetailState
    internal lateinit var playerWrapper: PlayerController
    private lateinit var collectionRepository: CollectionDetailRepository
    /**
     * Stays 0 until the first onConfigurationChanged. onApiStoryChanged reads 0 as "no rotation
     * seen yet" and then picks the orientation from the videos the story has.
     */
    private var currentOrientation = 0
    /**
     * The playWhenReady value taken when the first interception starts; it is restored when the
     * last interception ends.
     */
    private var resumeWhenReady = false

    /**
     * The pending watch-progress report. Each call to seekTo(Long) disposes the previous one, so
     * only the newest report stays subscribed.
     */
    private var progressDisposable: Disposable? = null
    /**
     * The running 5-second timer that turns on clean mode; null or disposed when no timer is
     * running.
     */
    private var cleanModeDisposable: Disposable? = null

    private val collectionViewModel: CollectionViewModel by activityViewModels()
    internal val storyViewModel: StoryDetailViewModel by viewModels()
    internal val viewBinding: StoryPlayBinding2 by viewBinding(StoryPlayBinding2::bind)
    /**
     * Set back to true on every apiStoryChanged and cleared at the end of loadVideo. While it is
     * true, a load caused by rotation is handled like a fresh load: it seeks to the saved progress
     * and plays.
     */
    private var firstLoad = true
    /**
     * Counts interceptPlayWhenReady(true) events that no false has matched yet. For example, two
     * interceptions give 2 and playback stays paused; the first release drops it to 1 and playback
     * is still paused; the second release drops it to 0 and restores resumeWhenReady.
     */
    private val lockCounter = AtomicInteger()

    internal val vibratorLazy: Lazy<Vibrator> = lazy {
        App.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Lazy because requireActivity is valid only after the fragment is attached.
     */
    private val orientationListenerLazy = lazy { OrientationListener(requireActivity()) }

    /**
     * onViewCreated forces this component and assigns its danmakuView before any observer or
     * player callback reads danmakuView.
     */
    internal val danmakuComponentLazy = lazy {
        DanmakuManager(this, StoryDanmakuOpener(this))
    }

    private val gestureComponentLazy = lazy {
        GestureController(
            requireActivity(),
            StoryPlaybackState(this),
            StoryGestureCallbacks(this)
        )
    }

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val pageTracker = EventTimer()

    /**
     * Each lookup of the controls fragment uses findFragmentById on playerUiContainer and does
     * nothing when that fragment is not attached.
     */
    private val playerListener: PlayerController.PlayerListener = object : PlayerController.PlayerListener {
        override fun onProgressUpdated(position: Long, duration: Long, progress: Float, isSeeking: Boolean) {
            // Storing the position on every tick keeps watchProgress current for the state save,
            // the progress reports and the reload after rotation.
            storyRepository.watchProgress = position

            val uiFragment = childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? StoryPlayerUiFragment
            uiFragment?.updateSeekProgress(progress, position, duration, isSeeking)

            // Danmaku are prefetched only when the user is not dragging, so scrubbing does not
            // start loads for positions in between.
            if (!isSeeking) {
                danmakuComponentLazy.value.prefetchDanmakus(position, duration, storyRepository, collectionRepository)
            }
        }

        // Fills the seek overlay from the times it is given. The bar is a percentage: position
        // 30000 with duration 120000 gives 25. A duration of 0 gives 0 instead of dividing by
        // zero.
        override fun onPositionReset(position: Long, duration: Long, isSeekFinished: Boolean) {
            val uiFragment = childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? StoryPlayerUiFragment
            if (uiFragment != null) {
                val progressUi = uiFragment.gestureUiComponent
                progressUi?.apply {
                    hideAll()
                    (viewBinding as GestureOverlayBinding).apply {
                        currentDurationView.text = DurationFormat.formatDuration(position)
                        totalDurationView.text = " / " + DurationFormat.formatDuration(duration)
                        seekProgressBar.progress = if (duration > 0) (position * 100f / duration).toInt() else 0
                        seekLayout.apply {
                            alpha = 1f
                            visibility = View.VISIBLE
                            // Once the seek is finished, the overlay fades out after 100 ms over
                            // 200 ms. While the seek is still going, it stays fully visible.
                            if (isSeekFinished) {
                                animate()
                                    .alpha(0f)
                                    .setStartDelay(100)
                                    .setDuration(200)
                                    .start()
                            }
                        }
                    }
                }
            }
        }

        override fun onDurationKnown(position: Long) {
            (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? StoryPlayerUiFragment)?.setCurrentTime(position)
        }

        override fun onBuffering() {
            viewBinding.emptyView.showLoading()
        }

        // When continuous play is on and a next released story exists, playback moves to that
        // story with autoSeekProgress false, so loadVideo will not jump to a saved position.
        // Otherwise the overlays are closed, the speed is applied again and the end screen is
        // shown.
        override fun onEnded() {
            val nextReleasedStory = storyRepository.nextReleasedStory
            // with continuous play on, switch to the next story directly
            if (storyViewModel.continuousPlay.value == true && nextReleasedStory != null) {
                storyRepository.autoSeekProgress = false
                switchStory(nextReleasedStory)
                return
            }
            resetPlayerUi()
            applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
            showEndFragment(true)
        }

        override fun onReady() {
            viewBinding.emptyView.showContent()
        }

        override fun onError(message: String) {
            viewBinding.emptyView.showError(message)
        }

        // A ViewStub can be inflated only once, so the prompt is built the first time and later
        // calls return early. The continue button stores the permission in the session, hides the
        // prompt and resumes playback.
        override fun onMobileNetworkBlocked() {
            if (ViewUtils.isInflated(viewBinding.nonWifiViewStub)) {
                return
            }
            viewBinding.nonWifiViewStub.inflate().apply {
                findViewById<View>(R.id.story_play_video_network_continue_button)!!.setOnClickListener {
                    UserSession.getInstance().allowPlayVideoInMobileNetwork = true
                    viewBinding.nonWifiViewStub.visibility = View.GONE
                    playerWrapper.setPlayWhenReady(true)
                }
            }
        }

        override fun onPlayingChanged(playWhenReady: Boolean) {
            storyViewModel.playWhenReady.value = playWhenReady
        }

        // Keeps the danmaku view in step with the player, and only while that view is prepared.
        // Playing after a jump moves the danmaku to the new position and prefetches from there,
        // treating positions up to 1000 ms as the start (800 gives 0). A plain resume resumes
        // paused danmaku, and not playing pauses them.
        override fun onPlayWhenReadyChanged(isPlaying: Boolean, position: Long, isPositionChanged: Boolean) {
            val danmakuManager = danmakuComponentLazy.value
            if (isPlaying) {
                if (isPositionChanged) {
                    if (danmakuManager.danmakuView.isPrepared) {
                        danmakuManager.danmakuView.seekTo(position)
                    }
                    val currentSeekTime = if (position <= 1000L) 0L else position
                    val totalDuration = playerWrapper.getTotalDuration()
                    danmakuComponentLazy.value.prefetchDanmakus(currentSeekTime, totalDuration, storyRepository, collectionRepository)
                    return
                }
                if (danmakuManager.danmakuView.isPrepared && danmakuManager.danmakuView.isPaused) {
                    danmakuManager.danmakuView.resume()
                }
                return
            }
            if (danmakuManager.danmakuView.isPrepared) {
                danmakuManager.danmakuView.pause()
            }
        }
    }

    /**
     * Order matters here: the repositories, the player and the danmaku view are assigned before
     * the observers that use them are registered, and fetchStory comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        collectionRepository = (requireActivity() as CollectionDetailActivity).repository
        storyRepository = StoryDetailState(requireArguments(), savedInstanceState)

        pageTracker.start()

        ViewAnimations.setInsetsListener(viewBinding.root, StoryPlayerInsets(this))

        childFragmentManager.bindingsFor().replace(
            FragmentNavigator.forClass(viewBinding.playerUiContainer.id, requireContext().classLoader, StoryPlayerUiFragment::class.java)
                .withAnimations(Transitions.FAST_CROSS_FADE)
        )

        // Every finger lift restarts the countdown to clean mode.
        viewBinding.root.touchActionUpChangeListener = {
            updateCleanModeTimer()
        }

        val exoPlayer = ExoPlayerFactory.create(App.context)
        playerWrapper = PlayerController(exoPlayer, playerListener)
        viewBinding.playerView.setPlayer(exoPlayer)

        // Wires the close and reconnect buttons each time the error view is inflated.
        viewBinding.emptyView.EmptyStatusDelegate()
            .setInflateListener { stub, inflated -> onErrorViewInflated(stub, inflated) }
            .reconnectWith(null)

        // Prepares the danmaku view with a display mode that matches the current orientation,
        // before any danmaku can be added.
        danmakuComponentLazy.value.apply {
            danmakuView = viewBinding.danmakuLayout as DanmakuView
            setDisplayMode(danmakuView.resources.configuration.orientation)
            danmakuView.setCallback(SpeedSyncListener())
            danmakuView.prepare(DanmakuDisplayerFactory(), danmakuContext)
            danmakuView.setOnDanmakuClickListener(HitTestListener())
        }

        // The window attributes and the audio manager let gestures change brightness and volume.
        // getStreamMinVolume exists only from API 28, so on older versions minVolume is not set
        // here.
        gestureComponentLazy.value.apply {
            rootLayout = viewBinding.root
            rootLayout.videoGestureListener = PlayLayoutGestureListener()
            layoutParams = activity.window.attributes
            audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC).toFloat()
            }
        }

        collectionViewModel.apply {
            storyChangeEvent.observe(viewLifecycleOwner) { onStoryChangeEvent(it) }
            apiStoryChanged.observe(viewLifecycleOwner) { onApiStoryChanged(it) }
            danmakuMode.observe(viewLifecycleOwner) { onDanmakuModeChanged(it) }
            activityWindowHasFocus.observe(viewLifecycleOwner) { onWindowFocusChanged(it) }
        }

        storyViewModel.apply {
            videoSpeed.observe(viewLifecycleOwner) { applyPlaybackSpeed(it) }
            cleanMode.observe(viewLifecycleOwner) { onCleanModeChanged(it) }
            textureScaleToFit.observe(viewLifecycleOwner) { onTextureScaleChanged(it) }
            replayEvent.observe(viewLifecycleOwner) { onReplay(it) }
            playerOrientationEvent.observe(viewLifecycleOwner) { onOrientationRequested(it) }
            lockMode.observe(viewLifecycleOwner) { onLockModeChanged(it) }
            newDanmaku.observe(viewLifecycleOwner) { onNewDanmaku(it) }
            interceptPlayWhenReady.observe(viewLifecycleOwner) { onInterceptPlayWhenReady(it) }
        }

        fetchStory()

        // Turns gestures back on whenever the child back stack becomes empty, for example after
        // the end screen is popped.
        childFragmentManager.addOnBackStackChangedListener(BackStackListener())
    }

    private fun onErrorViewInflated(stub: ViewStub, inflated: View) {
        ViewAnimations.setInsetsListener(inflated, StoryInsetsPadding)
        inflated.findViewById<View>(R.id.close)!!.setOnClickListener { onBackClick() }
        inflated.findViewById<View>(R.id.reconnect)!!.setOnClickListener { onReconnectClick() }
    }

    private fun onBackClick() {
        requireActivity().onBackPressed()
    }

    /**
     * Shows the loading state and runs the whole story fetch again.
     */
    private fun onReconnectClick() {
        viewBinding.emptyView.showLoading()
        fetchStory()
    }

    /**
     * Loads the story, then finds the next story in the chapter list, working on the io thread and
     * returning results on the main thread. A StoryException opens the error screen with its
     * message; other errors go to ErrorMessageHandler. On success, setting apiStoryChanged causes
     * the observer to call onApiStoryChanged, which starts the video. The subscription is kept in
     * compositeDisposable, so onDestroyView cancels it.
     */
    private fun fetchStory() {
        val completable = storyRepository
            .loadStory()
            .andThen(storyRepository.findNextStory(collectionRepository.chapterList))
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
        val disposable = completable.subscribeBy(
            onError = {
                if (it is StoryException) {
                    showErrorFragment(it.message)
                } else {
                    ErrorMessageHandler(it, StoryErrorHandler(this))
                }
            },
            onComplete = {
                collectionViewModel.apiStoryChanged.value = storyRepository.storyComposite.story.uuid
            }
        )
        compositeDisposable.add(disposable)
    }

    /**
     * Showing the end screen turns off gestures and adds it to the back stack, so popping it later
     * makes BackStackListener turn gestures back on. Hiding it removes it by class.
     */
    private fun showEndFragment(isShow: Boolean) {
        if (isShow) {
            setScrollEnabled(false)
            val builder = FragmentNavigator.forClass(viewBinding.childFragmentContainer.id, requireContext().classLoader, StoryPlayEndFragment::class.java)
                .withAnimations(Transitions.FAST_CROSS_FADE)
            builder.addToBackStack = true
            childFragmentManager.bindingsFor().attach(builder)
            return
        }
        childFragmentManager.bindingsFor().removeClass(StoryPlayEndFragment::class.java)
    }

    /**
     * Chooses the video for the current screen orientation and returns silently when there is no
     * video or no URL. It resets the controls to zero before preparing the new media item.
     */
    private fun loadVideo(isOrientationChanged: Boolean) {
        val videoInfo = storyRepository.getVideo(resources.configuration.orientation) ?: return
        val videoPlayUrl = videoInfo.videoPlayUrl ?: return
        (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? StoryPlayerUiFragment)?.run {
            setCurrentTime(0)
            updateSeekProgress(0f, 0, 0, true)
        }
        val currentDuration = videoInfo.duration
        val currentProgress = storyRepository.watchProgress
        // The play state and playback state are read before setMediaItem and prepare, so the
        // rotation branch below sees the state of the previous item.
        val playWhenReady = playerWrapper.playWhenReady
        val playbackState = playerWrapper.playbackState
        // Inside this apply block, seekTo resolves to PlayerController's own seekTo, which moves
        // the player. It is not the fragment's private seekTo, which only reports progress.
        playerWrapper.apply {
            exoPlayer.setMediaItem(MediaItem.fromUri(videoPlayUrl))
            exoPlayer.prepare()
            if (!isOrientationChanged || firstLoad) {
                // Seeks only when more than 1 s is left. For example, progress 59500 of a 60000 ms
                // video leaves 500 ms, so playback starts from the beginning.
                if (storyRepository.autoSeekProgress && currentDuration - currentProgress > 1000) {
                    seekTo(currentProgress)
                }
                setPlayWhenReady(true)
            } else {
                // load by orientation change
                when (playbackState) {
                    // For a rotation while the player is active, the progress is clamped to the
                    // new video's length, because the two videos can differ. For example, progress
                    // 95000 against a 90000 ms video seeks to 90000 and stores it. The earlier
                    // playWhenReady is kept.
                    Player.STATE_READY, Player.STATE_BUFFERING -> {
                        if (currentProgress > currentDuration) {
                            seekTo(currentDuration)
                            storyRepository.watchProgress = currentDuration
                        } else {
                            seekTo(currentProgress)
                        }
                        setPlayWhenReady(playWhenReady)
                    }

                    // An idle player is handled like a fresh load.
                    Player.STATE_IDLE -> {
                        if (storyRepository.autoSeekProgress && currentDuration - currentProgress > 1000) {
                            seekTo(currentProgress)
                        }
                        setPlayWhenReady(true)
                    }

                    else -> {
                        // Any other state (ENDED) jumps to the end of the new video and stores
                        // that as the progress.
                        seekTo(currentDuration)
                        storyRepository.watchProgress = currentDuration
                        setPlayWhenReady(true)
                    }
                }
            }
        }
        firstLoad = false
    }

    /**
     * Does not move the player: it reports the watch position for the current story to the server.
     * When less than 1 s is left, it reports the full duration instead: position 119200 of a
     * 120000 ms video reports 120000. If the story is not initialised, it reports a Single.error,
     * which IgnoreNetworkErrorAction receives.
     */
    private fun seekTo(positionMs: Long) {
        progressDisposable?.dispose()
        val request = with(storyRepository) {
            val orientation = resources.configuration.orientation
            if (isInitialised()) {
                val videoInfo = if (orientation == Configuration.ORIENTATION_LANDSCAPE) landscapeVideo else portraitVideo
                if (videoInfo != null && videoInfo.duration - positionMs <= 1000) {
                    StoryApi.reportWatchProgress(story.uuid, videoInfo.duration)
                } else {
                    StoryApi.reportWatchProgress(story.uuid, positionMs)
                }
            } else {
                Single.error(IllegalStateException("video not initialised"))
            }
        }
        progressDisposable = request
            .compose(li.etc.skyhttpclient.d.RxSchedulers.ioToMain())
            .subscribeBy(onError = IgnoreNetworkErrorAction(), onSuccess = {})
    }

    /**
     * A story the user picks resumes from its saved progress. The track properties read
     * storyRepository.story after switchStory has replaced it.
     */
    private fun onStoryChangeEvent(story: StoryItem) {
        storyRepository.autoSeekProgress = true
        switchStory(story)
        screenTrackProperties["collection_uuid"] = collectionRepository.collectionUuid
        screenTrackProperties["story_uuid"] = storyRepository.story.uuid
    }

    /**
     * Runs after each successful fetch. With no rotation seen yet, landscape is preferred: if the
     * screen does not match, a rotation is requested and loading is left to
     * onConfigurationChanged's loadVideo(true), which firstLoad makes act like a fresh load. After
     * a rotation, the current orientation is kept when it has a video or the other orientation has
     * none; otherwise the other one is requested. For example, a landscape screen with only a
     * portrait video requests portrait.
     */
    private fun onApiStoryChanged(storyUuid: String?) {
        if (storyRepository.isInitialised()) {
            setScrollEnabled(true)
            viewBinding.playerUiContainer.visibility = View.VISIBLE
            firstLoad = true
            if (currentOrientation == 0) {
                if (storyRepository.hasLandscapeVideo) {
                    if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    } else {
                        loadVideo(false)
                    }
                } else if (storyRepository.hasPortraitVideo) {
                    if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                        storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                    } else {
                        loadVideo(false)
                    }
                }
            } else {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (storyRepository.hasLandscapeVideo || !storyRepository.hasPortraitVideo) {
                        loadVideo(false)
                    } else {
                        storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                    }
                } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (storyRepository.hasPortraitVideo || !storyRepository.hasLandscapeVideo) {
                        loadVideo(false)
                    } else {
                        storyViewModel.playerOrientationEvent.setValue(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    }
                }
            }
        }
    }

    /**
     * A null value counts as off.
     */
    private fun onDanmakuModeChanged(isOn: Boolean?) {
        danmakuComponentLazy.value.apply {
            if (isOn == true) {
                danmakuView.show()
            } else {
                danmakuView.hide()
            }
        }
    }

    private fun onWindowFocusChanged(hasFocus: Boolean?) {
        updateCleanModeTimer()
    }

    /**
     * Danmaku are fully opaque in clean mode and at 0.4 otherwise. Entering clean mode cancels the
     * countdown, and leaving it starts a new one.
     */
    private fun onCleanModeChanged(isCleanMode: Boolean) {
        gestureComponentLazy.value.rootLayout.cleanMode = isCleanMode
        danmakuComponentLazy.value.danmakuView.animate().alpha(if (isCleanMode) 1.0f else 0.4f).setDuration(200).start()
        if (isCleanMode) {
            cleanModeDisposable?.dispose()
        } else {
            updateCleanModeTimer()
        }
    }

    private fun onTextureScaleChanged(toFit: Boolean) {
        viewBinding.playerView.setTextureScale(toFit, resources.configuration.orientation)
    }

    /**
     * The argument is ignored. Replay closes the end screen and restarts from 0.
     */
    private fun onReplay(toEnd: Boolean?) {
        setScrollEnabled(true)
        showEndFragment(false)
        playerWrapper.seekTo(0L)
        playerWrapper.setPlayWhenReady(true)
    }

    /**
     * Sets the flag first so the sensor listener does not turn the screen straight back until the
     * device is held the same way as the requested orientation.
     */
    private fun onOrientationRequested(orientation: Int?) {
        if (orientation == null) return
        orientationListenerLazy.value.rotateBySameOrientation = true
        requireActivity().requestedOrientation = orientation
    }

    /**
     * Locking turns off sensor rotation and touch gestures and forces clean mode. Unlocking
     * reverses all three.
     */
    private fun onLockModeChanged(isLock: Boolean) {
        if (isLock) {
            orientationListenerLazy.value.disable()
            storyViewModel.cleanMode.value = true
            gestureComponentLazy.value.setProcessTouchEvent(false)
        } else {
            orientationListenerLazy.value.enable()
            storyViewModel.cleanMode.value = false
            gestureComponentLazy.value.setProcessTouchEvent(true)
        }
    }

    /**
     * Danmaku that arrive before the view is prepared are dropped. With an avatar URL, the danmaku
     * is added only after the bitmap loads through BitmapCache for this lifecycle; otherwise it is
     * added at once without an avatar.
     */
    private fun onNewDanmaku(danmaku: DanmakuDisplay) {
        danmakuComponentLazy.value.apply {
            if (!danmakuView.isPrepared) return
            val avatarUrl = danmaku.roleAvatarUrl()
            if (!avatarUrl.isNullOrEmpty()) {
                BitmapCache.loadBitmap(lifecycleOwner, avatarUrl, { avatar ->
                    danmakuView.addDanmaku(DanmakuManager.createDanmaku(danmakuContext.mDanmakuFactory, danmaku, avatar, true))
                }, true)
                return
            }
            danmakuView.addDanmaku(DanmakuManager.createDanmaku(danmakuContext.mDanmakuFactory, danmaku, null, true))
        }
    }

    private fun onInterceptPlayWhenReady(isIntercept: Boolean) {
        if (isIntercept) {
            // Only the first interception records the play state; later ones would capture the
            // state that is already paused.
            if (lockCounter.get() == 0) {
                resumeWhenReady = storyViewModel.playWhenReady.value ?: false
            }
            lockCounter.incrementAndGet()
            playerWrapper.setPlayWhenReady(false)
        } else {
            val count = lockCounter.decrementAndGet()
            if (count == 0) {
                playerWrapper.setPlayWhenReady(resumeWhenReady)
            }
            // A release with no matching interception resets the counter to 0 instead of leaving
            // it negative.
            if (count < 0) {
                lockCounter.set(0)
            }
        }
    }

    /**
     * Ignores the story that is already current. Before the story fields are replaced, it closes
     * the overlays, stops the player, clears and rewinds the danmaku, and reports the outgoing
     * story's progress, because seekTo(Long) and the watch track read the old story.
     */
    private fun switchStory(newStory: StoryItem) {
        if (storyRepository.story.uuid == newStory.uuid) return
        setScrollEnabled(false)
        showEndFragment(false)
        resetPlayerUi()
        applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
        PlayerController.Utils.stop(playerWrapper.exoPlayer)
        danmakuComponentLazy.value.apply {
            disposables.clear()
            reset()
            danmakuView.seekTo(0L)
        }
        // A story that ended is reported at its full duration for the current orientation. If no
        // video is found this gives -1, and -1 skips the report.
        val watchProgress = if (playerWrapper.playbackState == Player.STATE_ENDED) {
            val videoInfo = storyRepository.getVideo(resources.configuration.orientation)
            videoInfo?.duration ?: -1L
        } else {
            storyRepository.watchProgress
        }
        if (watchProgress >= 0) {
            seekTo(watchProgress)
        }
        if (storyRepository.isInitialised()) {
            StoryWatchTrack.reportStoryWatch(storyRepository.storyComposite, watchProgress, pageTracker)
        }
        pageTracker.start()
        // Clear the loaded videos and the next story so that fetchStory loads data for the new
        // story.
        storyRepository.apply {
            story = newStory
            portraitVideo = null
            landscapeVideo = null
            nextReleasedStory = null
        }
        fetchStory()
    }

    /**
     * Releases the controls fragment, pops every child back stack entry (end and error screens)
     * and dismisses the dialogs in the parent fragment manager.
     */
    private fun resetPlayerUi() {
        (childFragmentManager.findFragmentById(viewBinding.playerUiContainer.id) as? StoryPlayerUiFragment)?.release()
        childFragmentManager.bindingsFor().popAllBackStackImmediate()
        DialogUtils.dismissAllDialogs(parentFragmentManager)
    }

    /**
     * Maps the speed setting: 1 gives 0.5x, 3 gives 1.5x, 4 gives 2.0x, and any other value gives
     * 1.0x. The change is applied only when both the player's current speed and the danmaku speed
     * differ from the target.
     */
    internal fun applyPlaybackSpeed(videoSpeed: Int) {
        val speed = when (videoSpeed) {
            1 -> 0.5f
            3 -> 1.5f
            4 -> 2.0f
            else -> 1.0f
        }
        if (playerWrapper.exoPlayer.playbackParameters.speed != speed && danmakuComponentLazy.value.speed != speed) {
            playerWrapper.setPlaybackParameters(PlaybackParameters(speed))
            danmakuComponentLazy.value.speed = speed
        }
    }

    /**
     * Stores the new orientation, closes the overlays, switches the danmaku display mode, turns
     * the sensor back on, rescales the texture and applies the speed again. It then calls
     * loadVideo(true) to load the video for this orientation while keeping the progress.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        currentOrientation = newConfig.orientation
        resetPlayerUi()
        danmakuComponentLazy.value.setDisplayMode(newConfig.orientation)
        orientationListenerLazy.value.enable()
        viewBinding.playerView.setTextureScale(storyViewModel.textureScaleToFit.value ?: false, newConfig.orientation)
        applyPlaybackSpeed(storyViewModel.videoSpeed.value!!)
        loadVideo(true)
    }

    override fun onResume() {
        super.onResume()
        pageTracker.resume()
        // Playback resumes only while no interception is holding it paused.
        if (lockCounter.get() == 0) {
            playerWrapper.setPlayWhenReady(true)
        }
    }

    override fun onPause() {
        super.onPause()
        pageTracker.pause()
        playerWrapper.setPlayWhenReady(false)
    }

    /**
     * Saves the story and progress, and saves the loaded parts only once the story is initialised.
     * The portrait video goes under "bundle_video" and the landscape video under
     * "bundle_extra_data", so StoryDetailState must read those same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        storyRepository.apply {
            outState.putString("bundle_story", JSON.toJSONString(story))
            outState.putLong("bundle_watch_progress", watchProgress)
            if (isInitialised()) {
                outState.putString("bundle_story_composite", JSON.toJSONString(storyComposite))
                outState.putString("bundle_video", JSON.toJSONString(portraitVideo))
                outState.putString("bundle_extra_data", JSON.toJSONString(landscapeVideo))
            }
        }
    }

    /**
     * Reports the watch session and the final progress, then removes the player listener and
     * clears pending handler messages before releasing the player, so no callback reaches the
     * destroyed view. The progress report from seekTo is not in compositeDisposable, so clearing
     * that does not cancel it. The activity is set back to portrait.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (storyRepository.isInitialised()) {
            StoryWatchTrack.reportStoryWatch(storyRepository.storyComposite, storyRepository.watchProgress, pageTracker)
        }
        seekTo(storyRepository.watchProgress)
        playerWrapper.apply {
            exoPlayer.removeListener(eventListener)
            handler.removeCallbacksAndMessages(null)
            exoPlayer.release()
        }
        compositeDisposable.clear()
        orientationListenerLazy.value.disable()
        danmakuComponentLazy.value.apply {
            reset()
            danmakuView.release()
            disposables.clear()
        }
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Takes the position as a fraction of the total length and does nothing while the duration is
     * unknown. For example, 0.25 of 200000 ms gives 50000. The overlay is updated on every call,
     * and minuteEachMove is passed as the seek-finished flag. The player only moves when that flag
     * is true and playback has not ended, so a drag previews positions and the seek happens on
     * release.
     */
    fun seekTo(process: Float, minuteEachMove: Boolean) {
        val controller = playerWrapper
        val totalDuration = controller.exoPlayer.duration
        if (totalDuration != C.TIME_UNSET) {
            val targetPosition = (totalDuration * process).toLong()
            controller.handler.removeCallbacksAndMessages(null)
            controller.processorListener.onProgressUpdated(targetPosition, totalDuration, process, true)
            controller.processorListener.onPositionReset(targetPosition, totalDuration, minuteEachMove)
            if (minuteEachMove && controller.exoPlayer.playbackState != Player.STATE_ENDED) {
                controller.seekTo(targetPosition)
            }
        }
    }

    private fun setScrollEnabled(enabled: Boolean) {
        gestureComponentLazy.value.setProcessTouchEvent(enabled)
    }

    /**
     * Starts or restarts the 5-second countdown only when the finger is up, the window has focus
     * and clean mode is off. In any other case, a running countdown is cancelled.
     */
    internal fun updateCleanModeTimer() {
        if (viewBinding.root.isTouchActionUp() && collectionViewModel.activityWindowHasFocus.value == true && storyViewModel.cleanMode.value != true) {
            cleanModeDisposable?.dispose()
            // enter clean mode automatically after 5 seconds without interaction
            val timer = Completable.timer(5000L, TimeUnit.MILLISECONDS)
                .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
            cleanModeDisposable = timer.subscribeBy(
                onError = { it.printStackTrace() },
                onComplete = {
                    if (storyViewModel.cleanMode.value != true) {
                        storyViewModel.cleanMode.value = true
                    }
                }
            )
            return
        }
        cleanModeDisposable?.dispose()
        cleanModeDisposable = null
    }

    /**
     * Passes the message in the arguments under "bundle_message" and turns off gestures while the
     * error screen is shown.
     */
    internal fun showErrorFragment(message: String?) {
        setScrollEnabled(false)
        val errorFragment = StoryPlayErrorFragment()
        errorFragment.arguments = Bundle().apply {
            putString("bundle_message", message)
        }
        childFragmentManager.bindingsFor().attach(
            FragmentNavigator.forFragment(viewBinding.childFragmentContainer.id, errorFragment)
                .withAnimations(Transitions.FAST_CROSS_FADE)
        )
    }

    /**
     * Turns sensor angles into screen orientations, using ±10° windows around 0, 90, 180 and 270;
     * angles outside these windows are ignored. The listener stops acting when system auto-rotate
     * is off, and disables itself when the story does not support rotation.
     */
    inner class OrientationListener(context: Context) : OrientationEventListener(context) {
        /**
         * While true, readings are ignored until the device is held on the same axis as the
         * display. For example, after landscape is requested, a phone still held upright reads 0°
         * against a 90° display and is ignored until the user turns it.
         */
        var rotateBySameOrientation = true

        override fun onOrientationChanged(angle: Int) {
            if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) return
            if (!isAutoRotateEnabled()) {
                rotateBySameOrientation = false
                return
            }
            if (!storyRepository.isSupportRotation()) {
                rotateBySameOrientation = false
                disable()
                return
            }

            @Suppress("DEPRECATION")
            val displayRotation = requireActivity().windowManager.defaultDisplay.rotation

            val sensorRotation = when (angle) {
                in 350..360, in 0..10 -> Surface.ROTATION_0
                in 80..100 -> Surface.ROTATION_90
                in 170..190 -> Surface.ROTATION_180
                in 260..280 -> Surface.ROTATION_270
                else -> return
            }

            val isSameOrientation = if (sensorRotation == Surface.ROTATION_0 || sensorRotation == Surface.ROTATION_180) {
                displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180
            } else {
                displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270
            }
            // after a requested rotation, wait until the device is held the same way as the screen
            if (rotateBySameOrientation && !isSameOrientation) {
                return
            }
            rotateBySameOrientation = false

            val activity = requireActivity()
            // Sensor angles of 80 to 100 map to reverse landscape, and 260 to 280 map to
            // landscape.
            val requestedOrientation = when (sensorRotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> return
            }

            activity.requestedOrientation = requestedOrientation
        }
    }

    /**
     * Gestures are enabled only while no child fragment sits on the back stack.
     */
    inner class BackStackListener : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            val isBackStackEmpty = childFragmentManager.backStackEntryCount == 0
            setScrollEnabled(isBackStackEmpty)
        }
    }

    companion object {
        /**
         * Auto-rotate counts as on only when the system setting is 1; a missing setting defaults
         * to 0, which means off.
         */
        fun isAutoRotateEnabled() = Settings.System.getInt(
            App.context.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1
    }
}
