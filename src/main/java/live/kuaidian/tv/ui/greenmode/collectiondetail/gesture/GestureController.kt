/*
 * Turns swipes, long presses and taps on a StoryPlayLayout into changes to playback progress,
 * music-stream volume, window brightness and speed-up playback. attach must run first: it installs
 * a SwipeGestureHandler and fills the lateinit layout, audio service and window attributes, plus
 * the volume range that the handler reads. Each gesture begins with onGestureDown, which records
 * the current progress, volume and brightness. Each scroll call then moves one of these values and
 * reports it to GestureCallback with finish false. endGesture reports the final value with finish
 * true for the mode that just ended.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.gesture

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.view.WindowManager
import live.kuaidian.tv.tools.feedback.BrightnessController
import live.kuaidian.tv.view.story.StoryPlayLayout
import kotlin.math.max
import kotlin.math.min

/**
 * 视频区域的手势控制
 */
class GestureController(
    val activity: Activity,
    private val player: PlayerBridge,
    private val callback: GestureCallback,
) {

    /**
     * 从播放器取得的数据
     */
    interface PlayerBridge {
        /**
         * 是否正在播放
         */
        var isPlaying: () -> Boolean

        /**
         * 播放进度
         */
        var progress: () -> Float
    }

    /**
     * 手势效应的回调
     */
    interface GestureCallback {

        /**
         * 调整屏幕亮度
         */
        var updateBrightness: (brightness: Float, finish: Boolean) -> Unit

        /**
         * 调整音量
         */
        var updateVolume: (volume: Float, finish: Boolean) -> Unit

        /**
         * 调整播放进度
         */
        var updateProgress: (progress: Float, finish: Boolean) -> Unit

        /**
         * 更新播放倍速
         */
        var updateSpeedPlay: (needSpeedPlay: Boolean) -> Unit

        /**
         * 单击播放器
         */
        var onSingleTap: () -> Unit
    }

    /**
     * 允许响应屏幕手势
     */
    fun setProcessTouchEvents(process: Boolean) {
        // rootLayout is lateinit, so calling this before attach throws
        // UninitializedPropertyAccessException.
        rootLayout.allowProcessTouchEvent = process
    }

    /**
     * Takes the gestures of [root] and reads the volume range and window attributes they adjust.
     */
    fun attach(root: StoryPlayLayout) {
        rootLayout = root
        root.videoGestureListener = SwipeGestureHandler()
        audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        // getStreamMinVolume exists only from API 28. On older systems minVolume stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC).toFloat()
        }
        // The window's attributes object is kept so that scrollBrightness can edit it and assign
        // it back to the window.
        layoutParams = activity.window.attributes
    }

    /**
     * 响应播放区域用户手势
     */
    inner class SwipeGestureHandler : StoryPlayLayout.VideoGestureListener {

        /**
         * 当前播放进度
         */
        private var progress: Float = 0f

        /**
         * 当前音量大小
         */
        private var volume: Float = 0f

        /**
         * 用于读取（手机）屏幕亮度设置
         */
        private val brightnessHelper: BrightnessController = BrightnessController(activity)

        /**
         * 当前（手机）屏幕亮度
         */
        private var brightness = 1f

        /**
         * Records starting values, so each scroll moves from where this gesture began.
         */
        override fun onGestureDown() {
            progress = player.progress()
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            brightness = layoutParams.screenBrightness
            // -1 means the window follows the system brightness. The system setting is then
            // divided by 255 to fit the 0..1 window scale.
            if (brightness == -1.0f) {
                brightness = brightnessHelper.brightness / 255f
            }
        }

        override fun scrollSeek(distance: Float) {
            // A swipe across the full width moves progress by 1.0, limited to 0..1. Example: width
            // 1080, distance -108, starting at 0.5 gives 0.6.
            progress = min(max(progress - (distance / rootLayout.width), 0.0f), 1.0f)
            callback.updateProgress(progress, false)
        }

        /**
         * Speed-up starts only while playing.
         */
        override fun onGestureLongPress() {
            if (player.isPlaying()) {
                // 长按屏幕时加速播放
                callback.updateSpeedPlay(true)
            }
        }

        override fun scrollVolume(distance: Float) {
            // One volume step takes height/maxVolume pixels. Example: height 1500, max 15 gives
            // 100 px per step, so distance 250 from volume 5 gives 7.5.
            val distancePerVolume = rootLayout.height.toFloat() / maxVolume
            volume = min(max(volume + (distance / distancePerVolume), minVolume), maxVolume)
            callback.updateVolume(volume / maxVolume, false)
            // toInt cuts off the fraction, so 7.5 sets step 7. FLAG_PLAY_SOUND plays the system
            // feedback sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), AudioManager.FLAG_PLAY_SOUND)
        }

        override fun scrollBrightness(distance: Float) {
            // A swipe across the full height moves brightness by 1.0. The result is limited to
            // 0..1 and written to the window at once.
            brightness = min(max(brightness + (distance / rootLayout.height), 0.0f), 1.0f)
            callback.updateBrightness(brightness, false)
            layoutParams.screenBrightness = brightness
            activity.window.attributes = layoutParams
        }

        /**
         * Modes: 3 is progress, 2 is brightness, 1 is volume, 4 is long press, and 0 does nothing.
         * Speed-up ends only if playback is still running.
         */
        override fun endGesture(gestureMode: Int) {
            when (gestureMode) {
                3 -> callback.updateProgress(progress, true)
                2 -> callback.updateBrightness(brightness, true)
                // Volume is reported as a fraction of maxVolume, the same scale used in
                // scrollVolume.
                1 -> callback.updateVolume(volume / maxVolume, true)
                4 -> {
                    if (player.isPlaying()) {
                        callback.updateSpeedPlay(false)
                    }
                }
                0 -> {}
            }
        }

        override fun onGestureSingleTap() {
            callback.onSingleTap()
        }
    }

    /**
     * 根布局，负责响应手势
     */
    lateinit var rootLayout: StoryPlayLayout

    /**
     * 控制音量的系统服务
     */
    lateinit var audioManager: AudioManager

    /**
     * 音量可调范围
     */
    var maxVolume = 0f
    /**
     * The lowest value scrollVolume allows.
     */
    var minVolume = 0f
    /**
     * The window attributes taken in attach and edited by scrollBrightness.
     */
    lateinit var layoutParams: WindowManager.LayoutParams
}
