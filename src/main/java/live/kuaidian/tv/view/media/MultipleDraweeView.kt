/*
 * Shows a row of square images from a list of URL strings, as many as fit in the width, with a
 * "+N" tile over the last shown image that counts the URLs left out. setData stores the URLs and
 * click callback, sets pendingBind and requests layout. onMeasure sizes the row from itemSize,
 * spacing and the URL count. onLayout works out how many tiles fit, adds or removes image children
 * to match, adds the count tile once, places everything, and then hands off to bindChildren to
 * load URLs and attach click handlers.
 */
package live.kuaidian.tv.view.media

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.widget.TextViewCompat

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

import live.kuaidian.tv.R

class MultipleDraweeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Bound URLs; their count drives measuring, and their index matches the child index of each
     * image tile.
     */
    private val urls = mutableListOf<String>()

    private var itemSize = 0
    private var spacing = 0
    private var cornerRadius = 0f

    // 16sp 转换为像素, 四舍五入.
    private var textSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 16f, Resources.getSystem().displayMetrics,
    ).let {
        // Rounds half away from zero before toInt truncates, e.g. 21.28px becomes 21.78 and then
        // 21.
        if (it > 0f) it + 0.5f else if (it < 0f) it - 0.5f else it
    }.toInt()

    /**
     * Set by setData and in edit mode, cleared by onLayout; it forces children to be rebuilt and
     * rebound even when the bounds are unchanged.
     */
    private var pendingBind = false
    /**
     * Receives the image tiles in child order and the index of the tapped one.
     */
    private var clickListener: ((List<View>, itemIndex: Int) -> Unit)? = null

    init {
        // Attributes are read by position: 0 corner radius, 1 tile size, 2 spacing, 3 text size,
        // which falls back to the 16sp default above.
        context.obtainStyledAttributes(attrs, R.styleable.MultipleDraweeView, defStyleAttr, 0)
            .apply {
                itemSize = getDimensionPixelSize(1, 0)
                spacing = getDimensionPixelSize(2, 0)
                cornerRadius = getDimension(0, 0f)
                textSize = getDimensionPixelSize(3, textSize)
            }.recycle()

        // Nine empty placeholders give the layout preview tiles to lay out; bindChildren skips
        // image loading in edit mode.
        if (isInEditMode) {
            repeat(9) {
                urls.add("")
            }
            pendingBind = true
        }
    }

    public override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    public override fun generateLayoutParams(lp: LayoutParams): LayoutParams {
        return MarginLayoutParams(lp)
    }

    /**
     * Children added below with plain LayoutParams fail this check, so ViewGroup converts them
     * through generateLayoutParams(lp).
     */
    override fun checkLayoutParams(p: LayoutParams): Boolean {
        return p is MarginLayoutParams
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach this view.
     */
    @Synchronized
    fun setData(list: List<String>, clickListener: (List<View>, Int) -> Unit) {
        urls.clear()
        if (list.isNotEmpty()) {
            urls.addAll(list)
        }

        this.clickListener = clickListener
        pendingBind = true
        // Attached image tiles are blanked so old images are not shown until the next layout
        // rebinds them.
        if (ViewCompat.isAttachedToWindow(this)) {
            for (child in children) {
                if (child is SimpleDraweeView) {
                    child.setImageURI(Uri.EMPTY, context)
                }
            }
        }
        requestLayout()
    }

    /**
     * Height is always itemSize and heightMeasureSpec is ignored. E.g. itemSize 60, spacing 8 and
     * 5 URLs give 5*60+4*8=332. Under AT_MOST 300 that does not fit, so the width stays 300; under
     * UNSPECIFIED the width is 332.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = urls.size
        var width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // In AT_MOST mode the width shrinks to the content when it fits, in UNSPECIFIED mode it takes
        // the content width; in EXACTLY mode the given width is kept.
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST,
            MeasureSpec.UNSPECIFIED,
            -> {
                val measureWidth = if (child > 0) itemSize * child + spacing * (child - 1) else 0
                if (measureWidth <= width || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    width = measureWidth
                }
            }
        }
        val height = itemSize
        // No URLs, no tile size or zero width collapses the view to 0x0.
        if (width == 0 || child == 0 || height == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val viewWidth = measuredWidth
        val viewHeight = measuredHeight
        // 当前View不可见 或者 尺寸为0.
        if (visibility != VISIBLE || viewWidth == 0 || viewHeight == 0) return

        val child = urls.size

        var visibleChildren = 0
        if (child > 0) {
            // n tiles need n*itemSize+(n-1)*spacing. With width 300, itemSize 60 and spacing 8, 4
            // tiles need 264 and fit, 5 need 332 and do not, so visibleChildren is 4.
            while (visibleChildren < child &&
                (visibleChildren + 1) * itemSize + spacing * visibleChildren <= viewWidth
            ) {
                visibleChildren++
            }
        }
        // Number of URLs that do not fit, 1 in the example above; it feeds the "+N" label.
        val childWidth = child - visibleChildren

        if (changed || pendingBind) {
            var realChild = 0
            var textChild = 0
            if (childCount > 0) {
                for (c in children) {
                    if (c is SimpleDraweeView) realChild++
                    if (c is TextView) textChild++
                }
            }
            val childHeight = itemSize
            val childSpecWidth = View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY)
            val childSpecHeight = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
            if (visibleChildren > realChild) {
                var cc = realChild
                if (cc < visibleChildren) {
                    // Pre-increment adds visibleChildren-realChild tiles, e.g. from 1 to 4 adds
                    // three.
                    while (++cc <= visibleChildren) {
                        val drawee = SimpleDraweeView(context)
                        drawee.hierarchy
                            .setRoundingParams(RoundingParams().apply {
                                setCornersRadius(cornerRadius)
                                setBorder(ContextCompat.getColor(drawee.context, R.color.fade_white_10), 1f)
                            })
                        drawee.hierarchy
                            .setOverlayImage(0, ColorDrawable(ContextCompat.getColor(drawee.context, R.color.fade_white_10)))

                        // Inserting at index 0 keeps the count tile last, so each image's child
                        // index equals its URL index in placement and binding.
                        addViewInLayout(drawee, 0, LayoutParams(itemSize, itemSize))
                        drawee.measure(childSpecWidth, childSpecHeight)
                    }
                }
            } else if (visibleChildren < realChild) {
                // Surplus removal starts at index 0, which holds image tiles because the count
                // tile is always appended last.
                removeViewsInLayout(0, realChild - visibleChildren)
            }

            // At most one count tile is created and it is never removed; when everything fits it
            // is laid out with zero size instead.
            if (textChild == 0 && childWidth > 0) {
                val textView = AppCompatTextView(context).apply {
                    TextViewCompat.setTextAppearance(this, R.style.v1_text_appearance_bold)
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MultipleDraweeView.textSize.toFloat())

                    background = GradientDrawable().apply {
                        setColor(ContextCompat.getColor(context, R.color.fade_black_40))
                        setCornerRadius(this@MultipleDraweeView.cornerRadius)
                    }
                }

                addViewInLayout(textView, -1, LayoutParams(itemSize, itemSize))
                textView.measure(childSpecWidth, childSpecHeight)
            }

            if (childCount > 0) {
                for ((idx, c) in children.withIndex()) {
                    when (c) {
                        is SimpleDraweeView -> {
                            // Image tiles come before the count tile, so idx is the slot number,
                            // e.g. slot 3 starts at 68*3=204.
                            val left = (spacing + itemSize) * idx
                            val top = 0
                            val right = left + itemSize
                            val bottom = itemSize
                            c.layout(left, top, right, bottom)
                        }
                        is TextView -> {
                            if (childWidth > 0) {
                                // Covers the last visible slot, which is 204 to 264 in the
                                // example.
                                val left = (spacing + itemSize) * (visibleChildren - 1)
                                val top = 0
                                val right = left + itemSize
                                val bottom = top + itemSize
                                c.layout(left, top, right, bottom)
                            } else {
                                c.layout(0, 0, 0, 0)
                            }
                        }
                    }
                }
            }
        }

        if (pendingBind) {
            pendingBind = false
            bindChildren(childWidth)
        }
    }

    /**
     * childWidth is the overflow count worked out in onLayout.
     */
    private fun bindChildren(childWidth: Int) {
        if (childCount > 0) {
            for ((cIdx, c) in children.withIndex()) {
                if (c is SimpleDraweeView && !isInEditMode) {
                    // getOrNull gives null for a child beyond the URL list.
                    c.setImageURI(urls.getOrNull(cIdx), context)
                    c.setOnClickListener {
                        // The tile list is built when the tap happens, so it reflects the children
                        // at that moment.
                        clickListener?.invoke(children.filter(SimpleDraweeViewFilter).toList(), cIdx)
                    }
                }

                // 不大于零时, 说明没有超过布局.
                if (c is TextView && childWidth > 0) {
                    // E.g. five URLs with four visible show "+1".
                    c.text = "+$childWidth"
                }
            }
        }
    }

    /**
     * A single shared predicate keeps each click from allocating a new lambda for the filter.
     */
    private object SimpleDraweeViewFilter : (View) -> Boolean {
        override fun invoke(view: View): Boolean {
            return view is SimpleDraweeView
        }
    }
}
