/*
 * Loops an animated vector loading icon inside a fixed 40dp by 72dp box while a ViewRunnableHelper
 * reports that it should run. Lifecycle and visibility events are forwarded to that helper. Its
 * callback either starts the drawable with an end callback registered or stops it. Each time the
 * drawable finishes, the end callback posts a restart, which happens only if the helper still
 * reports running, giving a continuous loop.
 */
package live.kuaidian.tv.view.loading

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import li.etc.skycommons.view.ViewRunnableHelper
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

/**
 * TV loading view playing an animated vector icon while visible.
 */
class TvLoadingView2 @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

  private val widthPx = ViewUtils.dpToPx(40f)
  private val heightPx = ViewUtils.dpToPx(72f)

  /**
   * Construction fails with IllegalArgumentException if the vector resource cannot be loaded.
   */
  private val movableVectorDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.ic_loading_tv2_40_vector)
      ?: throw IllegalArgumentException("Required value was null.")

  /**
   * This block runs after the drawable property is set, since Kotlin initializes properties and
   * init blocks in declaration order.
   */
  init {
    val vectorDrawable = this@TvLoadingView2.movableVectorDrawable
    this@TvLoadingView2.setImageDrawable(vectorDrawable)
  }

  private val movableAnimationCallback = object : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
      // Posting defers the restart until after the end callback returns.
      post { restartAnimation(this@TvLoadingView2) }
    }
  }

  private val runnableHelper = ViewRunnableHelper(
    true,
    object : (Boolean) -> Unit {
      override fun invoke(isRunning: Boolean) {
        if (isRunning) {
          // Stopping first clears any earlier registration, so the end callback is never
          // registered twice.
          stopAnimation(this@TvLoadingView2)
          this@TvLoadingView2.movableVectorDrawable.registerAnimationCallback(this@TvLoadingView2.movableAnimationCallback)
          this@TvLoadingView2.movableVectorDrawable.start()
        } else {
          stopAnimation(this@TvLoadingView2)
        }
      }
    })

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Always reports 40dp wide and 72dp tall, regardless of the parent's specs.
    setMeasuredDimension(MeasureSpec.makeMeasureSpec(this@TvLoadingView2.widthPx, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(this@TvLoadingView2.heightPx, MeasureSpec.EXACTLY))
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    ViewRunnableHelper.attachResumed(this@TvLoadingView2.runnableHelper, this@TvLoadingView2)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    this@TvLoadingView2.runnableHelper.detach(null)
  }

  override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)
    this@TvLoadingView2.runnableHelper.onWindowVisibilityChanged(visibility)
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    if (ViewCompat.isAttachedToWindow(this@TvLoadingView2)) {
      this@TvLoadingView2.runnableHelper.onViewVisibilityChanged(this@TvLoadingView2, visibility)
    }
  }

  private fun stopAnimation(tvLoadingView2: TvLoadingView2) {
    // Clearing callbacks first leaves no end callback that could post a restart.
    tvLoadingView2.movableVectorDrawable.clearAnimationCallbacks()
    tvLoadingView2.movableVectorDrawable.stop()
  }

  private fun restartAnimation(tvLoadingView2: TvLoadingView2) {
    // A restart that was posted just before the helper stopped is dropped here.
    if (tvLoadingView2.runnableHelper.isRunning) {
      tvLoadingView2.movableVectorDrawable.start()
    }
  }
}
