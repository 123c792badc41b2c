/*
 * A thin horizontal bar view that paints a translucent track and a white fill whose right edge
 * sits at `progress`, which is measured in pixels rather than as a fraction. The nested classes
 * form an Rx pipeline that feeds it. ProgressMapper turns a tick index into a pixel position.
 * ProgressTransformer passes the stream to RxSchedulers.subscribeOnComputationObserveMain.
 * ProgressConsumer stores each value and redraws. ErrorConsumer prints failures. `disposable`
 * holds the subscription, which is disposed when the view detaches.
 */
package live.kuaidian.tv.view.playerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

import live.kuaidian.tv.R
import live.kuaidian.tv.tools.security.RxSchedulers

class StoryTinyProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    //进度条背景画笔
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.fade_white_30)
    }

    //进度条画笔
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
    }

    //进度条背景矩形
    private val backgroundRect = RectF()

    //进度条矩形
    private val progressRect = RectF()

    /**
     * Width recorded at the last layout pass whose bounds changed.
     */
    var viewWidth = 0

    //数据流
    var disposable: Disposable? = null

    //进度条进度
    var progress = 0f


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            backgroundRect.set(0f, 0f, width.toFloat(), height.toFloat())
            viewWidth = width
            // `progress` is used directly as the right edge in pixels, so it must already be
            // scaled to the view width.
            progressRect.set(0f, 0f, progress, height.toFloat())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseDisposable()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureWidth = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)

        var measureHeight = suggestedMinimumHeight
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val heightValue = MeasureSpec.getSize(heightMeasureSpec)
        when (mode) {
            // EXACTLY takes the spec size, unless the minimum height is larger.
            MeasureSpec.EXACTLY -> measureHeight = measureHeight.coerceAtLeast(heightValue)
            // AT_MOST caps the minimum height at the spec size; UNSPECIFIED keeps the minimum
            // height.
            MeasureSpec.AT_MOST -> measureHeight = measureHeight.coerceAtMost(heightValue)
            MeasureSpec.UNSPECIFIED -> {
            }
        }
        setMeasuredDimension(measureWidth, measureHeight)
    }


    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(backgroundRect, backgroundPaint)
        // The right edge is refreshed on every draw, so a new `progress` shows up after
        // invalidate() without waiting for another layout.
        progressRect.right = progress
        if (progressRect.width() > 0) {
            canvas.drawRect(progressRect, progressPaint)
        }
    }

    //关闭数据流
    fun releaseDisposable() {
        disposable?.dispose()
    }

    class ProgressMapper(private val total: Long, private val width: Float, private val offset: Float) : Function<Long, Float> {
        override fun apply(progress: Long): Float {
            // Tick n maps to (n+1)/total of the width plus offset. For example, total 10, width
            // 200 and offset 0 give 20 px for tick 0 and 200 px for tick 9, so the last tick fills
            // the bar.
            return (progress + 1) * (100f / total) / 100 * width + offset
        }
    }

    object ProgressTransformer : ObservableTransformer<Float, Float> {
        override fun apply(upstream: Observable<Float>): ObservableSource<Float> {
            return RxSchedulers.subscribeOnComputationObserveMain(upstream)
        }
    }

    class ProgressConsumer(private val bar: StoryTinyProgressBar) : Consumer<Float> {
        override fun accept(progress: Float) {
            // Negative positions are ignored, which leaves the previous progress on screen.
            if (progress >= 0) {
                bar.progress = progress
                bar.invalidate()
            }
        }
    }

    object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }

    }

    companion object

}
