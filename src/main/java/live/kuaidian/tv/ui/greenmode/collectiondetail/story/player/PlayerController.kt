/*
 * Wraps an ExoPlayer so that its events reach one PlayerListener and its play and seek requests
 * pass through a custom control dispatcher. The event listener is registered on construction and
 * turns state changes, errors and play-state changes into listener calls. Progress is reported by
 * posting a runnable to a main-thread handler every 200 ms while the player is playing; seeking
 * and playback start clear pending handler messages before reporting anew. The dispatcher ignores
 * play requests after the end, re-prepares a failed idle player, and blocks playback on cellular
 * networks unless the user session allows it.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.player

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
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import li.etc.skycommons.network.isCellular
import android.content.Context
import android.net.ConnectivityManager
import kotlin.math.max
import kotlin.math.min

/**
 * 播放控制器
 *
 */
class PlayerController(val exoPlayer: ExoPlayer, val processorListener: PlayerListener) {

  /**
   * Public, and removeCallbacksAndMessages(null) on it clears every message posted to it, not only
   * progress ticks.
   */
  val handler = Handler(Looper.getMainLooper())

  private val dispatcher = PlaybackDispatcher()

  private val eventListener = PlayerEventListener()

  /**
   * Posted again after each unfocused report while playing, forming the 200 ms progress loop.
   */
  private val progressTask = Runnable { tickProgress() }

  init {
    exoPlayer.addListener(eventListener)
  }

  val playWhenReady: Boolean
    get() = exoPlayer.playWhenReady

  val isPlaying: Boolean
    get() = exoPlayer.isPlaying

  val playbackState: Int
    get() = exoPlayer.playbackState

  fun setPlaybackParameters(playbackParameters: PlaybackParameters) = exoPlayer.setPlaybackParameters(playbackParameters)

  /**
   * ExoPlayer returns C.TIME_UNSET while the duration is unknown; it is mapped to 0 here.
   */
  fun getTotalDuration(): Long = exoPlayer.duration.takeUnless { it == C.TIME_UNSET } ?: 0

  fun setPlayWhenReady(enabled: Boolean) {
    dispatcher.dispatchSetPlayWhenReady(exoPlayer, enabled)
  }

  fun seekTo(position: Long) {
    dispatcher.dispatchSeekTo(exoPlayer, exoPlayer.currentWindowIndex, position)
  }

  private fun tickProgress() {
    reportProgress(false)
  }

  /**
   * A focused call is a one-off report: it goes out even before the duration is known and never
   * schedules a tick. Unfocused calls without a duration retry after 200 ms, and otherwise
   * reschedule only while playing, so the loop stops on pause.
   */
  internal fun reportProgress(focused: Boolean) {
    val duration = exoPlayer.duration
    if (duration == C.TIME_UNSET && !focused) {
      handler.postDelayed(progressTask, 200L)
      return
    }
    val position = exoPlayer.currentPosition
    // Clamped to 0..1: position 3000 with duration 12000 gives 0.25, position 1500 with duration
    // 1000 gives 1. A focused call with TIME_UNSET divides by that negative constant, and the
    // clamp gives 0.
    val ratio = min(max(position.toFloat() / duration, 0F), 1F)
    processorListener.onProgress(position, duration, ratio, focused)

    if (exoPlayer.isPlaying && !focused) {
      handler.postDelayed(progressTask, 200L)
    }
  }

  inner class PlaybackDispatcher : DefaultControlDispatcher() {

    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
      val playbackState = player.playbackState
      // Returning true marks the request as handled, so playWhenReady is left unchanged.
      if (playbackState == Player.STATE_ENDED) {
        // 当播放已结束的时候，点击播放装作没看到
        return true
      }

      if (playbackState == Player.STATE_IDLE) {
        // 空闲状态时按需重新准备播放器
        if (player.playerError != null && player is SimpleExoPlayer) {
          // Only an idle player with an error is re-prepared; an idle player without an error
          // stays idle and the request is dropped.
          player.prepare()
        }
        return true
      }

      // 如果不是手机网络直接允许播放
      if (playWhenReady) {
        val app: Context = App.context.applicationContext
        val connectivityManager =
          app.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Only play requests reach this check; a pause request skips it and goes to the default
        // dispatcher.
        if (connectivityManager.isCellular) {
          if (!UserSession.instance.allowPlayVideoInMobileNetwork) {
            processorListener.onMobileNetworkBlocked()
            return true
          }
        }
      }
      return super.dispatchSetPlayWhenReady(player, playWhenReady)
    }

    override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
      // 移除定时消息
      handler.removeCallbacksAndMessages(null)
      // Pending ticks are removed before the jump, so a queued tick does not fire mid-seek; a tick
      // restarts when playing starts or playback becomes ready.
      return super.dispatchSeekTo(player, windowIndex, positionMs)
    }
  }

  inner class PlayerEventListener : Player.EventListener {

    /**
     * Set to true when playback ends or on a discontinuity with reason 1, and cleared once playing
     * starts.
     */
    private var firstPlayPending: Boolean = true

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
      // Only reason 1 triggers a duration report, and only when the duration is known.
      if (reason == 1) {
        exoPlayer.duration.takeIf { it != C.TIME_UNSET }?.let { processorListener.onDurationChanged(it) }
      }
    }

    override fun onPositionDiscontinuity(reason: Int) {
      if (reason == 1) {
        firstPlayPending = true
      }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
      // Source errors get a fixed message; every other type has its numeric type formatted into
      // the common message.
      val message = when (error.type) {
        ExoPlaybackException.TYPE_SOURCE -> R.string.video_play_error_source_message
          .let { App.context.getString(it) }

        else -> R.string.video_play_error_common_message_format
          .let { App.context.getString(it, error.type) }
      }
      processorListener.onError(message)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, position: Int) {
      super.onPlayWhenReadyChanged(playWhenReady, position)
      processorListener.onPlayingChanged(playWhenReady)
    }

    override fun onPlaybackStateChanged(position: Int) {
      super.onPlaybackStateChanged(position)
      when (position) {
        Player.STATE_BUFFERING -> {
          processorListener.onBuffering()
        }
        // The report is focused, so it goes out even while the duration is unknown and schedules
        // no tick.
        Player.STATE_READY -> {
          processorListener.onReady()
          // 开始播放时也执行一次 progress
          reportProgress(true)
        }
        Player.STATE_ENDED -> {
          firstPlayPending = true
          processorListener.onEnded()
        }
      }
    }

    override fun onIsPlayingChanged(isLoading: Boolean) {
      super.onIsPlayingChanged(isLoading)
      exoPlayer.currentPosition
      if (firstPlayPending && isLoading) {
        firstPlayPending = false
      }
      // isLoading carries the new playing state; on false nothing is posted, and the next pending
      // tick sees isPlaying false and does not reschedule.
      if (isLoading) {
        // 移除定时消息后重新开始进度回调
        handler.removeCallbacksAndMessages(null)
        reportProgress(false)
      }
    }
  }

  companion object {
    /**
     * Stops the current item from playing. Its state and position stay, so a caller can still tell
     * whether it had ended before the next item is loaded.
     */
    fun dispatch(player: Player) {
      player.playWhenReady = false
    }
  }

  /**
   * Receives the events the controller forwards; onProgress arrives on the main thread about every
   * 200 ms while playing.
   */
  interface PlayerListener {
    fun onPlayingChanged(playing: Boolean)
    fun onDurationChanged(duration: Long)
    fun onBufferedUpdate(position: Long, duration: Long, focused: Boolean)
    fun onProgress(position: Long, duration: Long, ratio: Float, focused: Boolean)
    fun onEnded()
    fun onBuffering()
    fun onReady()
    fun onError(message: String)
    fun onMobileNetworkBlocked()
  }
}
