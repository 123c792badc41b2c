/*
 * Shows a like icon in a normal or active state and plays a bounce with a short vibration when
 * liked. Construction reads tints and a style index from XML, picks a LikeStyle and prepares both
 * drawables once. playAnimation and setActivated both route through setActive, which keeps the
 * activated flag and the shown drawable in step.
 */
package live.kuaidian.tv.view.like

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import li.etc.skycommons.view.DrawableTint
import live.kuaidian.tv.R

/**
 * An image view which supports playing an animation.
 */
class LikeAnimateView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

  private var activated: Boolean = false
  private var normalTint: Int = 0
  private var activeTint: Int = 0

  private var styleIndex: Int = 0
  private val likeStyle: LikeStyle
  private var normalDrawable: Drawable? = null
  private var activeDrawable: Drawable? = null
  private var vibrator: Vibrator? = null

  init {
    if (null !== attrs) {
      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LikeAnimateView)
      // A tint of 0 counts as no tint, so a missing attribute leaves that drawable untinted.
      normalTint = typedArray.getColor(
        2, 0
      )
      activeTint = typedArray.getColor(
        1, 0
      )
      styleIndex = typedArray.getInt(
        0, 0
      )
      typedArray.recycle()
    }

    // Style 1 selects the small icon; 0 and any unknown value fall back to the large one.
    likeStyle = when (styleIndex) {
      0 -> LargeLikeStyle()
      1 -> SmallLikeStyle()
      else -> LargeLikeStyle()
    }

    val normalImage = ContextCompat.getDrawable(context, likeStyle.normalIconRes())
    normalDrawable = if (normalTint != 0) DrawableTint.tintDrawable(normalImage, normalTint) else normalImage

    val activeImage = ContextCompat.getDrawable(context, likeStyle.activeIconRes())
    activeDrawable = if (activeTint != 0) DrawableTint.tintDrawable(activeImage, activeTint) else activeImage

    val desiredSize = likeStyle.iconSize()
    // These checks only raise the minimum, so a larger minimum set elsewhere is kept.
    if (minimumWidth < desiredSize) {
      minimumWidth = desiredSize
    }
    if (minimumHeight < desiredSize) {
      minimumHeight = desiredSize
    }

    updateDrawable()

    // Skipped in the layout editor; on devices without a vibrator the field stays null and vibrate
    // does nothing.
    if (!isInEditMode) {
      val application = context.applicationContext
      val service = application.getSystemService(Context.VIBRATOR_SERVICE)
      val vibrator = service as Vibrator
      if (vibrator.hasVibrator()) {
        this.vibrator = vibrator
      }
    }
  }

  /**
   * Play the animation.
   */
  fun playAnimation() {
    // Scales up to 1.3 around the bottom-center point; CycleInterpolator(0.5) traces half a sine
    // wave, so at 125ms of the 250ms the icon peaks at 1.3 and then returns to 1.
    val animation = ScaleAnimation(
      1f, CYCLE_SCALE,
      1f, CYCLE_SCALE,
      Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 1f
    )
    animation.duration = CYCLE_DURATION
    animation.interpolator = CycleInterpolator(CYCLE_TIME / 2f)
    startAnimation(animation)
    vibrate()
    setActive(true)
  }

  override fun onDetachedFromWindow() {
    clearAnimation()
    super.onDetachedFromWindow()
  }

  /**
   * Change the active state.
   */
  fun setActive(active: Boolean) {
    // Returns early when the state is unchanged, so repeated calls neither swap the drawable nor
    // clear a running animation.
    if (activated == active) {
      return
    }
    if (!active) {
      clearAnimation()
    }
    activated = active
    updateDrawable()
  }

  /**
   * Update drawable
   */
  private fun updateDrawable() {
    if (activated) {
      setImageDrawable(activeDrawable)
    } else {
      setImageDrawable(normalDrawable)
    }
  }

  override fun setActivated(activated: Boolean) {
    super.setActivated(activated)
    setActive(activated)
  }

  private fun vibrate() {
    // The pattern waits 100ms, vibrates 5ms and pauses 5ms; a repeat index of -1 plays it once.
    vibrator?.vibrate(LongArray(3){
      when(it) {
        0 -> 100L
        1 -> 5L
        2 -> 5L
        else -> 0L
      }
    }, -1)
  }

  companion object {
    const val CYCLE_SCALE: Float = 1.3f
    const val CYCLE_DURATION: Long = 250L
    const val CYCLE_TIME: Int = 1
  }
}
