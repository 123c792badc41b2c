/*
 * Turns gestures on a StoryPlayLayout into volume, screen brightness, seek and speed-play changes.
 * PlayLayoutGestureListener handles the events, and the results go to GestureListener.
 * onGestureDown records where progress, music volume and brightness start. Each scroll call moves
 * one value, clamps it and reports it with isFinal false, and endGesture reports it again with
 * isFinal true. Brightness is also written to the window and volume to the music stream. Progress
 * is only reported.
 */
package live.kuaidian.tv.ui.collectiondetail.component

import android.app.Activity
import android.media.AudioManager
import android.view.WindowManager
import kotlin.math.max
import kotlin.math.min
import live.kuaidian.tv.tools.feedback.BrightnessController
import live.kuaidian.tv.view.story.StoryPlayLayout

class GestureController(@JvmField val activity: Activity, private val player: StoryPlayerStateProvider, private val callback: GestureListener) {
    /**
     * maxVolume and minVolume are in music-stream steps and are used as clamp bounds. maxVolume is
     * also the divisor that turns a step count into a 0..1 fraction.
     */
    @JvmField
    var maxVolume: Float = 0f
    @JvmField
    var minVolume: Float = 0f

    /**
     * These must be assigned before setProcessTouchEvent or any gesture handler runs. Reading an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var rootLayout: StoryPlayLayout
    lateinit var audioManager: AudioManager
    lateinit var layoutParams: WindowManager.LayoutParams

    /**
     * 设置是否处理手势事件。
     * @param intercept true 表示处理手势事件，false 表示不处理手势事件。
     */
    fun setProcessTouchEvent(intercept: Boolean) {
        rootLayout.allowProcessTouchEvent = intercept
    }

    /**
     * The start fields hold the running value of the current gesture. Each scroll call stores its
     * clamped result back into its field, so the next distance is added to that result. Only
     * onGestureDown resets the fields.
     */
    inner class PlayLayoutGestureListener : StoryPlayLayout.VideoGestureListener {
        private var startVolume = 0f
        private var startBrightness = 1.0f
        private var startProgress = 0.0f

        private val detector = BrightnessController(activity)

        override fun onGestureDown() {
            startProgress = player.progress()
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            startBrightness = layoutParams.screenBrightness
            // -1 is the window's "no override" brightness, so the level is read from
            // BrightnessController instead and scaled by 1/255.
            if (startBrightness == -1f) {
                startBrightness = detector.brightness / 255.0f
            }
        }

        override fun scrollBrightness(distanceY: Float) {
            val dragPx = rootLayout.height
            // The drag counts as a fraction of the layout height. With a height of 2000, a start
            // of 0.5 and a distanceY of 400, the result is 0.7, kept within 0..1.
            var newBrightness = startBrightness + distanceY / dragPx
            newBrightness = max(newBrightness, 0f)
            newBrightness = min(newBrightness, 1f)
            startBrightness = newBrightness
            callback.updateBrightness(newBrightness, false)

            layoutParams.screenBrightness = newBrightness
            activity.window.attributes = layoutParams
        }

        override fun scrollVolume(distanceY: Float) {
            val dragPx = rootLayout.height
            // pxPre is pixels per volume step. For example, a height of 1500 and a maxVolume of 15
            // give 100 px per step, so starting at 5, a distanceY of 250 gives 7.5.
            val pxPre = (dragPx / maxVolume)

            var newVolume = startVolume + distanceY / pxPre

            newVolume = max(newVolume, minVolume)
            newVolume = min(newVolume, maxVolume)
            startVolume = newVolume
            callback.updateVolume(newVolume / maxVolume, false)
            // The stream receives the truncated step (7) while the listener gets 7.5/15 = 0.5.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume.toInt(), AudioManager.FLAG_PLAY_SOUND)
        }

        override fun scrollSeek(distanceX: Float) {
            val dragPx = rootLayout.width
            // Seek subtracts distanceX. With a width of 1000, a start of 0.3 and a distanceX of
            // 100, the result is 0.2.
            var newProgress = startProgress - distanceX / dragPx
            newProgress = max(newProgress, 0f)
            newProgress = min(newProgress, 1f)
            startProgress = newProgress
            callback.updateProgress(newProgress, false)
        }

        override fun onGestureLongPress() {
            if (player.isPlaying()) {
                callback.updateSpeedPlay(true)
            }
        }

        override fun onGestureSingleTap() {
            callback.onSingleTap()
        }

        // 手势类型：1 音量，2 亮度，3 进度，4 长按
        override fun endGesture(gestureType: Int) {
            // Final values are the last running values, so they match the last update sent during
            // the scroll. Type 4 turns speed play off only while playing.
            when (gestureType) {
                0 -> {}
                1 -> callback.updateVolume(startVolume / maxVolume, true)
                2 -> callback.updateBrightness(startBrightness, true)
                3 -> callback.updateProgress(startProgress, true)
                4 -> {
                    if (player.isPlaying()) {
                        callback.updateSpeedPlay(false)
                    }
                }
            }
        }
    }

    interface GestureListener {
        /**
         * 处理单击手势。
         */
        var onSingleTap: () -> Unit

        /**
         * 更新音量。
         * @param value 音量大小，范围为 0.0 ~ 1.0。
         * @param isFinal 表示是否是在手势结束时调用。
         */
        var updateVolume: (value: Float, isFinal: Boolean) -> Unit

        /**
         * 更新亮度。
         * @param value 亮度大小，范围为 0.0 ~ 1.0。
         * @param isFinal 表示是否是在手势结束时调用。
         */
        var updateBrightness: (value: Float, isFinal: Boolean) -> Unit

        /**
         * 更新播放进度。
         * @param value 播放进度，范围为 0.0 ~ 1.0。
         * @param isFinal 表示是否是在手势结束时调用。
         */
        var updateProgress: (value: Float, isFinal: Boolean) -> Unit

        /**
         * 更新变速播放状态。
         * @param processing 表示变速播放是否正在执行。
         */
        var updateSpeedPlay: (processing: Boolean) -> Unit
    }

    /**
     * 提供播放器状态的接口。
     */
    interface StoryPlayerStateProvider {
        /**
         *  判断是否处于播放状态
         */
        var isPlaying: () -> Boolean

        /**
         * 提供当前播放进度。
         * @return 当前播放进度，范围为 0.0 ~ 1.0。
         */
        var progress: () -> Float
    }
}
