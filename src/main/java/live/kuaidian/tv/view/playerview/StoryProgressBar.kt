/*
 * A horizontal seek bar that draws a track, a filled progress segment and a round thumb, and lets
 * the user drag to seek. Progress is kept in pixels from the track start, not as a ratio. onLayout
 * derives the usable track width from the view width minus dragRadius on each side. setProgress
 * turns a 0..1 ratio into pixels, either at once or through a short RxJava animation. handleSeek
 * turns a touch position back into a ratio for touchSeekListener. A pending animation is cancelled
 * by every new setProgress call and on detach.
 */
package live.kuaidian.tv.view.playerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.tools.security.RxSchedulers
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class StoryProgressBar @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

  companion object {
    /**
     * Returns progress + (triggerCount + 1) / durationMills * progressDelta. With durationMills
     * 20, tick 0 adds delta/20 and tick 19 adds the full delta, landing exactly on the target.
     */
    private fun computeStep(
      durationMills: Long,
      progressDelta: Float,
      progress: Float,
      triggerCount: Long
    ): Float =
      (triggerCount + 1) * (100f / durationMills) / 100f * progressDelta + progress

    private fun wrapStep(rx: Observable<Float>): ObservableSource<Float> =
      RxSchedulers.subscribeOnComputationObserveMain(rx)

    private fun applyProgress(view: StoryProgressBar, stepProgress: Float) {
      // A negative step is dropped, leaving the last drawn position.
      if (stepProgress >= 0) {
        view.progress = stepProgress
        view.invalidate()
      }
    }

    private fun printError(error: Throwable) {
      error.printStackTrace()
    }
  }

  private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  private val trackRect = RectF()
  private val progressRect = RectF()
  private val thumbRect = RectF()

  private var progress = 0f
  /**
   * This is the track width in pixels. It stays 0 until the first layout, so setProgress before
   * layout maps every ratio to 0 px.
   */
  private var progressWidth = 0

  private var trackHeight = ViewUtils.dpToPx(3f)
  /**
   * dragRadius is both the horizontal margin on each side and the thumb radius while dragging.
   * thumbRadius is used when idle.
   */
  private var dragRadius = ViewUtils.dpToPx(8f)
  private var thumbRadius = ViewUtils.dpToPx(5f)

  private var disposable: Disposable? = null

  private var touchDownX = 0f
  private var touchDown = false
  private var dragging = false
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  var touchSeekListener: ((Float, Boolean) -> Unit)? = null

  init {
    trackPaint.color = ContextCompat.getColor(context, R.color.fade_white_30)
    progressPaint.color = ContextCompat.getColor(context, R.color.white)
    thumbPaint.color = ContextCompat.getColor(context, R.color.white)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // Geometry is recomputed only when the bounds changed.
    if (!changed) return

    // This centres the track vertically. For example, height 40 and trackHeight 6 give a track
    // from y=17 to y=23.
    val btEdge = (height - trackHeight) / 2f
    this.thumbRect.set(0f, 0f, dragRadius * 2f, dragRadius * 2f)
    this.trackRect.set(dragRadius.toFloat(), btEdge, (width - dragRadius).toFloat(), btEdge + trackHeight)
    // For example, width 300 and dragRadius 24 give progressWidth 252.
    val trackWidth = width - dragRadius * 2
    this.progressWidth = trackWidth
    this.progressRect.set(dragRadius.toFloat(), trackRect.top, progress, trackRect.bottom)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    cancelSeek()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
    // The height starts from the suggested minimum. AT_MOST caps it at the spec size, EXACTLY
    // raises it to at least the spec size, and UNSPECIFIED keeps the minimum.
    var height = suggestedMinimumHeight
    val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
    val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
    when (heightSpecMode) {
      MeasureSpec.AT_MOST -> height = min(height, heightSpecSize)
      MeasureSpec.UNSPECIFIED -> {
      }
      MeasureSpec.EXACTLY -> height = max(height, heightSpecSize)
    }
    setMeasuredDimension(width, height)
  }

  override fun onDraw(canvas: Canvas) {
    // The fill ends at progress offset by the left margin. The thumb rect's left edge moves to
    // progress, so its centre (right - dragRadius) lines up with the fill end.
    this.progressRect.right = progress + dragRadius
    this.thumbRect.offsetTo(progress, 0f)

    canvas.drawRect(trackRect, trackPaint)
    // At progress 0 the fill has zero width and is skipped.
    if (this.progressRect.width() > 0f)
      canvas.drawRect(progressRect, progressPaint)
    canvas.drawCircle(
      thumbRect.right - dragRadius,
      progressRect.centerY(),
      (if (dragging) dragRadius else thumbRadius).toFloat(),
      thumbPaint
    )
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        touchDown = true
        touchDownX = event.x
      }
      MotionEvent.ACTION_MOVE -> {
        val dx = event.x - touchDownX
        // Moves within touch slop are swallowed until a drag starts, so small jitter does not
        // seek. Once dragging, every move seeks.
        if (abs(dx.toInt()) <= touchSlop && !dragging) return true
        dragging = true
        handleSeek(event, false)
      }
      MotionEvent.ACTION_UP -> {
        dragging = false
        touchDown = false
        // UP always reports a seek with isTouchDone true, including a tap with no movement.
        handleSeek(event, true)
      }
      MotionEvent.ACTION_CANCEL -> {
        // Cancel ends the drag without notifying the listener. progress keeps its last dragged
        // value.
        dragging = false
        touchDown = false
        invalidate()
      }
    }
    return true
  }

  private fun handleSeek(event: MotionEvent, isTouchDone: Boolean) {
    val touchX = event.x.roundToInt()
    val newProgress: Float = when {
      // The touch is clamped to the track. For example, width 300, dragRadius 24 and touchX 100
      // give progress 76 and a ratio of 76/252 ≈ 0.30.
      touchX <= dragRadius -> 0f
      touchX >= width - dragRadius -> progressWidth.toFloat()
      else -> (touchX - dragRadius).toFloat()
    }
    this.progress = newProgress
    val progressRatio = newProgress / progressWidth
    this.touchSeekListener?.invoke(progressRatio, isTouchDone)
    invalidate()
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    when (ev.actionMasked) {
      // The touch stream is claimed on down so the parent cannot intercept the drag. It is
      // released on up or cancel.
      MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
        parent.requestDisallowInterceptTouchEvent(false)
    }
    return super.dispatchTouchEvent(ev)
  }

  fun setProgress(progress: Float, immediate: Boolean) {
    val progressRatio: Float = when {
      progress > 1f -> 1f
      progress < 0 -> 0f
      else -> progress
    }

    val widgetWidth = progressWidth
    val progressTarget = progressRatio * widgetWidth

    if (immediate) {
      this.progress = progressRatio * widgetWidth
      cancelSeek()
      if (ViewCompat.isAttachedToWindow(this))
        this.invalidate()
    } else {
      // Start and delta are captured now. The interval fires every 10 ms for 20 ticks, about 200
      // ms. For example, moving from 0 to 100 px steps through 5, 10, … 100.
      val progressStep = progressTarget - this.progress
      val progressHolder = this.progress
      // The previous animation is cancelled after reading the current position, so the new one
      // starts wherever the old one stopped.
      cancelSeek()

      this.disposable = Observable.interval(10L, TimeUnit.MILLISECONDS)
        .take(20L)
        .map(Function<Long, Float> { computeStep(20L, progressStep, progressHolder, it) })
        .compose(ObservableTransformer<Float, Float> { wrapStep(it) })
        .subscribe({ applyProgress(this, it) }, { printError(it) })
    }
  }

  private fun cancelSeek() {
    this.disposable?.dispose()
  }

}
