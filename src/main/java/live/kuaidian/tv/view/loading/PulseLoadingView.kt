/*
 * Draws a fixed 24dp loading icon that pulses by scaling the whole view between full and half
 * size. Attach, detach and visibility events are forwarded to a ViewRunnableHelper. The Boolean
 * that the helper passes to the callback either creates an endless ValueAnimator or tears it down.
 * allowAnimate starts or stops that helper, and isRunning reports its state.
 */
package live.kuaidian.tv.view.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import li.etc.skycommons.view.ViewRunnableHelper
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

/**
 * Loading view that pulses its icon by scaling.
 */
class PulseLoadingView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val sizePx = ViewUtils.dpToPx(24f)
  private val drawable: BitmapDrawable

  private val runnableHelper: ViewRunnableHelper
  private var animator: ValueAnimator? = null

  init {
    // The resource must be a bitmap; any other drawable type throws ClassCastException here.
    drawable = ContextCompat.getDrawable(context, R.drawable.ic_loading_tv2_24) as BitmapDrawable
    drawable.setBounds(0, 0, sizePx, sizePx)

    // The pivot sits at the icon's center, so scaling shrinks toward the middle rather than the
    // top-left corner.
    pivotX = sizePx / 2.0f
    pivotY = sizePx / 2.0f

    runnableHelper = ViewRunnableHelper(
      false,
      object : (Boolean) -> Unit {
        override fun invoke(isRunning: Boolean) {
          if (isRunning) {
            // An existing animator is reused, so repeated running signals never stack animations.
            if (this@PulseLoadingView.animator == null) {
              // Values run from 1 to 0.5 and back to 1 over 800ms; with smooth-step easing, a
              // quarter of the way in, the eased fraction is 0.15625 and the scale is 0.84375.
              val newAnimator = ValueAnimator.ofFloat(1f, 0.5f, 1f).apply {
                addUpdateListener { valueAnimator -> applyScale(this@PulseLoadingView, valueAnimator) }
                duration = 800
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                interpolator = SmoothStepInterpolator()
                start()
              }
              this@PulseLoadingView.animator = newAnimator
            }
          } else {
            // Drops the listeners, cancels, and clears the reference so the next running signal
            // builds a fresh animator.
            this@PulseLoadingView.animator?.run {
              removeAllListeners()
              removeAllUpdateListeners()
              cancel()
            }
            this@PulseLoadingView.animator = null
          }
        }
      })
  }

  var allowAnimate: Boolean = false
    set(value) {
      if (value) {
        this@PulseLoadingView.runnableHelper.start()
      } else {
        this@PulseLoadingView.runnableHelper.stop()
      }
      field = value
    }

  fun isRunning(): Boolean {
    return this@PulseLoadingView.runnableHelper.isRunning
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Ignores the parent's measure specs and always reports a 24dp square.
    setMeasuredDimension(
      MeasureSpec.makeMeasureSpec(this@PulseLoadingView.sizePx, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(this@PulseLoadingView.sizePx, MeasureSpec.EXACTLY))
  }

  override fun onDraw(canvas: Canvas) {
    this@PulseLoadingView.drawable.draw(canvas)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    ViewRunnableHelper.attachResumed(this@PulseLoadingView.runnableHelper, this@PulseLoadingView)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    this@PulseLoadingView.runnableHelper.detach(null)
  }

  override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)
    this@PulseLoadingView.runnableHelper.onWindowVisibilityChanged(visibility)
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    // Visibility changes that arrive while the view is detached are not forwarded.
    if (ViewCompat.isAttachedToWindow(this@PulseLoadingView)) {
      this@PulseLoadingView.runnableHelper.onViewVisibilityChanged(this@PulseLoadingView, visibility)
    }
  }

  companion object {
    private fun applyScale(pulseLoadingView: PulseLoadingView, valueAnimator: ValueAnimator) {
      // Both axes take the same value, keeping the icon square.
      pulseLoadingView.scaleX = valueAnimator.animatedValue as Float
      pulseLoadingView.scaleY = valueAnimator.animatedValue as Float
    }
  }
}
