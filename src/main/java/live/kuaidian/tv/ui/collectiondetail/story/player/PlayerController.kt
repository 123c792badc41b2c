/*
 * Wraps an ExoPlayer and turns its events into PlayerListener callbacks, registering its own
 * listener on the player when it is built. Play and seek calls pass through
 * PlayerControlDispatcher. It ignores play requests once playback has ended, re-prepares after an
 * error, and blocks playback on mobile data unless the user allows it. Progress is polled on the
 * main-thread handler every 200 ms while playing. Seeks and each start of playback clear every
 * message on that handler, so old polls are dropped. isFirstPlay tells the listener when a play
 * start needs preparing.
 */
package live.kuaidian.tv.ui.collectiondetail.story.player

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.SimpleExoPlayer
import li.etc.skycommons.network.NetworkUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import kotlin.math.max
import kotlin.math.min

class PlayerController(val exoPlayer: ExoPlayer, val processorListener: PlayerListener) {

    interface PlayerListener {
        fun onBuffering()
        fun onPlayingChanged(playing: Boolean)
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, position: Long, needPrepare: Boolean)
        fun onDurationKnown(duration: Long)
        fun onProgressUpdated(progress: Long, duration: Long, fraction: Float, updateUi: Boolean)
        fun onReady()
        fun onEnded()
        fun onPositionReset(position: Long, duration: Long, force: Boolean)
        fun onError(message: String)
        fun onMobileNetworkBlocked()
    }

    /**
     * Every message posted on this main-looper handler is dropped by
     * removeCallbacksAndMessages(null) on each seek and playback start, so it should not be reused
     * for other work.
     */
    val handler = Handler(Looper.getMainLooper())
    private var controlDispatcher = PlayerControlDispatcher()
    var eventListener = PlayerEventListener()
    /**
     * Non-forced, so each run reschedules itself while the player is playing.
     */
    private val progressRunnable = Runnable { updateProgress(false) }

    init {
        exoPlayer.addListener(eventListener)
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        controlDispatcher.dispatchSetPlayWhenReady(exoPlayer, playWhenReady)
    }

    val playWhenReady: Boolean
        get() = exoPlayer.playWhenReady

    fun isPlaying(): Boolean = exoPlayer.isPlaying

    val playbackState: Int
        get() = exoPlayer.playbackState

    fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        exoPlayer.setPlaybackParameters(playbackParameters)
    }

    fun seekTo(position: Long) {
        controlDispatcher.dispatchSeekTo(exoPlayer, exoPlayer.currentWindowIndex, position)
    }

    /**
     * Returns 0 while the player does not know the duration yet.
     */
    fun getTotalDuration(): Long {
        val duration = exoPlayer.duration
        return if (duration == C.TIME_UNSET) 0L else duration
    }

    // Reports the current progress and keeps polling every 200 ms while playing, unless forced
    internal fun updateProgress(force: Boolean) {
        // Without force, an unknown duration only schedules another try and reports nothing; with
        // force it reports once even then.
        val duration = exoPlayer.duration
        if (duration == C.TIME_UNSET && !force) {
            handler.postDelayed(progressRunnable, 200L)
            return
        }
        val position = exoPlayer.currentPosition
        // The fraction is clamped to 0..1, so 30000 ms of 120000 ms gives 0.25 and a position past
        // the end gives 1; force is passed on as updateUi.
        processorListener.onProgressUpdated(position, duration, min(max(position.toFloat() / duration, 0f), 1f), force)
        // A forced call reports once and never starts the polling chain.
        if (exoPlayer.isPlaying && !force) {
            handler.postDelayed(progressRunnable, 200L)
        }
    }

    inner class PlayerControlDispatcher : DefaultControlDispatcher() {

        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
            val state = player.playbackState
            // Once playback has ended, play and pause requests are swallowed and the state is left
            // unchanged.
            if (state == Player.STATE_ENDED) {
                return true
            }
            // idle: prepare again after an error
            if (state == Player.STATE_IDLE) {
                // Re-preparing is only attempted when the player holds an error and is a SimpleExoPlayer
                // instance; otherwise the call is swallowed.
                if (player.playerError != null && player is SimpleExoPlayer) {
                    // Prepare is called, but the requested play-when-ready value is not applied,
                    // so playback resumes only if the player already had it set.
                    player.prepare()
                }
                return true
            }
            // Only switching playback on is checked; pausing on mobile data always passes through.
            if (playWhenReady) {
                val applicationContext: Context = App.context.applicationContext
                val connectivityManager = applicationContext.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (NetworkUtils.isMobileNetwork(connectivityManager)
                    && !UserSession.getInstance().allowPlayVideoInMobileNetwork) {
                    processorListener.onMobileNetworkBlocked()
                    return true
                }
            }
            return super.dispatchSetPlayWhenReady(player, playWhenReady)
        }

        override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
            // Clears pending progress polls so they do not report from the old position; polling
            // starts again when playback does.
            handler.removeCallbacksAndMessages(null)
            return super.dispatchSeekTo(player, windowIndex, positionMs)
        }
    }

    inner class PlayerEventListener : Player.Listener {
        private var isFirstPlay = true

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // Only timeline changes with reason code 1 report a duration, and only once that
            // duration is known.
            if (reason == 1) {
                val duration = exoPlayer.duration
                if (duration == C.TIME_UNSET) {
                    return
                }
                processorListener.onDurationKnown(duration)
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            // A discontinuity with reason code 1 makes the next play start report needPrepare
            // again.
            if (reason == 1) {
                isFirstPlay = true
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Source errors get their own message; every other error type shows the common message
            // with the numeric type filled in.
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                processorListener.onError(App.context.getString(R.string.video_play_error_source_message))
                return
            }
            processorListener.onError(
                App.context.getString(R.string.video_play_error_common_message_format, error.type)
            )
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            processorListener.onPlayingChanged(playWhenReady)
        }

        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            when (state) {
                Player.STATE_BUFFERING -> processorListener.onBuffering()
                Player.STATE_READY -> {
                    processorListener.onReady()
                    // Forced, so the listener receives a UI update even while the duration is
                    // unknown, without starting a poll chain.
                    updateProgress(true)
                }
                Player.STATE_ENDED -> {
                    // Marks the next play start as a first play, as a seek with reason code 1
                    // does.
                    isFirstPlay = true
                    processorListener.onEnded()
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            val position = exoPlayer.currentPosition
            // needPrepare is true only for the first play start after creation, the end of
            // playback or a seek with reason code 1; every later start or stop passes false.
            if (isFirstPlay && isPlaying) {
                processorListener.onPlayWhenReadyChanged(isPlaying, position, true)
                isFirstPlay = false
            } else {
                processorListener.onPlayWhenReadyChanged(isPlaying, position, false)
            }
            if (isPlaying) {
                // Clears pending polls before starting a new chain, so no more than one chain of
                // polls posted by this class is running.
                handler.removeCallbacksAndMessages(null)
                updateProgress(false)
            }
        }
    }

    object Utils {
        /**
         * Stops the current item from playing. Its state and position stay, so a caller can still
         * tell whether it had ended before the next item is loaded.
         */
        fun stop(player: Player) {
            // Only clears play-when-ready and does not call the player's stop().
            player.playWhenReady = false
        }
    }
}
