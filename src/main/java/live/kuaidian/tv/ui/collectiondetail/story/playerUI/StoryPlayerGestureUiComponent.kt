/*
 * Shows the story player's gesture hints: the brightness, volume and seek layouts, plus a speed
 * hint whose three arrow icons animate. showSpeedHint first calls hideAll, then starts a 300 ms
 * interval whose ticks advance tintIndex and repaint the arrows through applyTint. hideAll is the
 * shared reset: it hides every layout, stops the interval and returns the arrows to the index-0
 * tint.
 */
package live.kuaidian.tv.ui.collectiondetail.story.playerUI

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.GestureOverlayBinding
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseContract

class StoryPlayerGestureUiComponent : BaseContract.ComponentBinding<GestureOverlayBinding>() {

    /**
     * Drives the speed-arrow animation; it is disposed by hideAll and before each new interval
     * starts.
     */
    private var disposable: Disposable? = null
    /**
     * -1 means no tick has run since the last reset; the first tick raises it to 0, and later
     * ticks cycle it 0, 1, 2.
     */
    private var tintIndex = -1
    /**
     * applyTint indexes this array: 0 is full white, and 1 and 2 are progressively faded.
     */
    private val tintColors = arrayOf(
        ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.white)),
        ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_60)),
        ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_20))
    )

    fun setSeekProgressVisible(visible: Boolean) {
        viewBinding.seekProgressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun hideAll() {
        viewBinding.apply {
            brightnessLayout.animate().cancel()
            brightnessLayout.visibility = View.GONE
            volumeLayout.animate().cancel()
            volumeLayout.visibility = View.GONE
            seekLayout.animate().cancel()
            seekLayout.visibility = View.GONE
            speedLayout.visibility = View.GONE
        }
        disposable?.dispose()
        // Repaints only when the arrows were animated, which leaves them in the index-0 pattern
        // for the next showSpeedHint.
        if (tintIndex != -1) {
            tintIndex = -1
            applyTint(0)
        }
    }

    fun showSpeedHint(show: Boolean) {
        hideAll()
        viewBinding.speedLayout.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            disposable?.dispose()
            disposable = Observable.interval(300L, TimeUnit.MILLISECONDS)
                .compose { ioToMain(it) }
                .subscribeBy(
                onError = { it.printStackTrace() }
            ) {
                tintIndex++
                if (tintIndex >= 3) tintIndex = 0
                applyTint(tintIndex)
            }
        }
    }

    private fun ioToMain(observable: Observable<Long>) = RxSchedulers.subscribeOnIoObserveMain(observable)

    // Highlights one of the three speed arrows and dims the others
    private fun applyTint(i: Int) {
        // For i = 1, arrow 1 gets colour 1, arrow 2 white and arrow 3 colour 2; for i = 2, arrow 1
        // gets colour 2, arrow 2 colour 1 and arrow 3 white.
        val secondFaded = i == 0 || i == 2
        val thirdFaded = i == 0 || i == 1
        ImageViewCompat.setImageTintList(viewBinding.speedImageView1, tintColors[i])
        ImageViewCompat.setImageTintList(viewBinding.speedImageView2, tintColors[if (secondFaded) 1 else 0])
        ImageViewCompat.setImageTintList(viewBinding.speedImageView3, tintColors[if (thirdFaded) 2 else 0])
    }

}
