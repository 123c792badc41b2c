/*
 * Limits a NestedScrollView's height to a maxHeight read from XML by replacing the incoming height
 * spec with an AT_MOST bound. A non-positive value leaves measuring unchanged.
 */
package li.etc.skywidget.scroll

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import li.etc.skywidget.AppResources

/**
 * 可设置最大高度的滚动布局
 */
class MaxHeightScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * This is in pixels. Zero, the default when the attribute or attrs is missing, means no limit.
     */
    private var maxHeight = 0

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.MaxHeightScrollView)
            maxHeight = typedArray.getDimensionPixelSize(AppResources.Styleable.MaxHeightScrollView_maxHeight, 0)
            typedArray.recycle()
        }
    }

    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming height spec is not consulted here. With maxHeight 400, a parent spec of
        // exactly 600 becomes AT_MOST 400, so content 250 tall measures 250 and content 900 tall
        // measures 400 and scrolls.
        if (maxHeight > 0) {
            // 限制高度不超过设置的最大高度
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            )
        } else {
            // 如果未设置最大高度，使用默认行为
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
