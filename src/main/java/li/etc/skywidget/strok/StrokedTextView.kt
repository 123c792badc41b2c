/*
 * Draws text with an outline. The text is drawn normally first, and then a StaticLayout built with
 * a stroke-style copy of the text paint is drawn over it. The layout is built in onLayout whenever
 * the bounds change or onTextChanged has cleared it. While the normal text is drawing, a flag
 * makes invalidate do nothing.
 */
package li.etc.skywidget.strok

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import li.etc.skywidget.AppResources

class StrokedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * This is in pixels. Zero or less skips the outline pass entirely in onDraw.
     */
    private var strokeWidth = 0f
    /**
     * The default 0 is a fully transparent color int.
     */
    private var strokeColor = 0
    private val strokePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Built in onLayout when bounds change or the text changed (onTextChanged drops it).
     */
    private var layout: StaticLayout? = null
    /**
     * This is true only while the fill pass in onDraw runs.
     */
    private var drawingStroke = false

    init {
        // Passing defStyleAttr lets a theme style supply the stroke attributes as well as XML.
        context.obtainStyledAttributes(
            attrs,
            AppResources.Styleable.StrokedTextView,
            defStyleAttr,
            0
        ).apply {
            strokeWidth = getDimension(AppResources.Styleable.StrokedTextView_strokeWidth, 0f)
            strokeColor = getColor(AppResources.Styleable.StrokedTextView_strokeColor, 0)
            recycle()
        }
    }

    override fun invalidate() {
        // 如果正在绘制描边, 那么invalidate函数不生效
        if (drawingStroke) return
        super.invalidate()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // A new text at the same size lays out again, so the outline is built for it.
        layout = null
        // requestLayout makes onLayout run again, and because layout is now null it rebuilds even
        // if the bounds are unchanged.
        requestLayout()
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed || layout == null) {
            // 初始化描边画笔
            strokePaint.set(paint)
            strokePaint.style = Paint.Style.STROKE
            strokePaint.color = strokeColor
            strokePaint.strokeWidth = strokeWidth

            // The view's full width is the wrap width, so the outline breaks lines at that width.
            val width: Int = width
            // StaticLayout.Builder exists only from API 23. Older versions use the constructor
            // with normal alignment and the same spacing and padding settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout = StaticLayout.Builder
                    .obtain(text, 0, text.length, strokePaint, width)
                    .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                    .setIncludePad(includeFontPadding)
                    .build()
            } else {
                layout = StaticLayout(
                    text,
                    strokePaint,
                    width,
                    Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    includeFontPadding
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (strokeWidth > 0) {
            drawingStroke = true
            // The filled text is drawn first with the flag set, so any invalidate triggered inside
            // super.onDraw is ignored.
            super.onDraw(canvas)

            // 绘制描边
            layout?.draw(canvas)

            // The flag is cleared so invalidate works again outside drawing.
            drawingStroke = false
        } else {
            super.onDraw(canvas)
        }
    }
}
