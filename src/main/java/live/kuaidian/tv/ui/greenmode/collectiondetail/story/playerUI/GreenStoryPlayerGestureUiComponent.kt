/*
 * Drives the story player's gesture overlay by showing or hiding the seek bar and the brightness,
 * volume, seek and speed layouts. Showing the speed layout first clears every overlay through
 * hideOverlays. It then starts a 300 ms RxJava interval that advances speedIndex and retints three
 * icons through updateSpeedIcon. speedIndex and disposable are shared state: hideOverlays disposes
 * the timer, resets the index to -1 and restores the first icon pattern.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.playerUI

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.GestureOverlayBinding
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseContract

class GreenStoryPlayerGestureUiComponent : BaseContract.ComponentBinding<GestureOverlayBinding>() {

    /**
     * 显示或隐藏拖动进度条
     */
    fun setSeekBarVisible(visibility: Boolean) {
        viewBinding.seekProgressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Tint table indexed by updateSpeedIcon: 0 is white, 1 is fade_white_60, 2 is fade_white_20;
     * colors are read from App.context when the component is created.
     */
    private val tintColors = arrayOf(
        ColorStateList.valueOf(
            ContextCompat.getColor(
                App.context,
                R.color.white
            )
        ),
        ColorStateList.valueOf(
            ContextCompat.getColor(
                App.context,
                R.color.fade_white_60
            )
        ),
        ColorStateList.valueOf(
            ContextCompat.getColor(
                App.context,
                R.color.fade_white_20
            )
        )
    )

    /**
     * 隐藏所有手势提示浮层，并停止倍速动画
     */
    fun hideOverlays() {
        viewBinding.brightnessLayout.run {
            animate().cancel()
            visibility = View.GONE
        }
        viewBinding.volumeLayout.run {
            animate().cancel()
            visibility = View.GONE
        }
        viewBinding.seekLayout.run {
            animate().cancel()
            visibility = View.GONE
        }

        viewBinding.speedLayout.visibility = View.GONE
        disposable?.dispose()
        // Retints only after the cycle has run, restoring pattern 0 (white, fade_white_60,
        // fade_white_20).
        if (speedIndex != -1) {
            speedIndex = -1
            updateSpeedIcon(0)
        }
    }

    private var speedIndex = -1
    private var disposable: Disposable? = null

    /**
     * 显示倍速浮层时，每 300ms 循环切换三个图标的高亮
     */
    fun showSpeedLayout(visible: Boolean) {
        // Clearing first disposes any running timer and resets speedIndex to -1, so the first
        // tick, after 300 ms, lands on index 0.
        hideOverlays()
        viewBinding.speedLayout.visibility = if (visible) View.VISIBLE else View.GONE

        if (visible) {
            disposable?.dispose()
            disposable = Observable.interval(300, TimeUnit.MILLISECONDS)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribe({
                    speedIndex += 1
                    // Wraps 2 back to 0 so the index cycles 0, 1, 2.
                    if (speedIndex >= 3) speedIndex = 0

                    updateSpeedIcon(speedIndex)
                }, ErrorHandler)
        }
    }

    private fun updateSpeedIcon(index: Int) {
        // Index 1 gives fade_white_60, white, fade_white_20, and index 2 gives fade_white_20,
        // fade_white_60, white, so white walks from icon 1 to icon 3.
        val showThird = index == 0 || index == 2
        val showSecond = index == 0 || index == 1
        ImageViewCompat.setImageTintList(viewBinding.speedImageView1, tintColors[index])
        ImageViewCompat.setImageTintList(viewBinding.speedImageView2, tintColors[if (showThird) 1 else 0])
        ImageViewCompat.setImageTintList(viewBinding.speedImageView3, tintColors[if (showSecond) 2 else 0])
    }
}
