/*
 * Restyles every tab child in tabsContainer when the selection changes. The tab at index gets a
 * larger corner radius, wider padding, taller height, bold black 16sp text and the selected
 * background. Every other CardFrameLayout child gets the normal values, white 14sp semibold text
 * and the normal background. offsetPixel is not used, so the styling switches at once rather than
 * blending between tabs.
 */
package live.kuaidian.tv.view.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import li.etc.skycommons.view.ViewUtils
import li.etc.skywidget.cardlayout.CardFrameLayout
import li.etc.widget.StringDataView
import live.kuaidian.tv.App
import live.kuaidian.tv.R

/**
 * Desc：点击会改变 Radius 的 TabLayout
 */
class ClickRadiusTabLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : StringDataView(context, attributeSet, defStyleAttr) {

    /**
     * Selected and normal values come in pairs, converted from dp to pixels once at construction;
     * each child picks one value from each pair by whether its position equals index.
     */
    private val selectedHorizontalPadding = ViewUtils.dpToPx(18f)
    private val normalHorizontalPadding = ViewUtils.dpToPx(12f)

    private val selectedHeight = ViewUtils.dpToPx(45f)
    private val normalHeight = ViewUtils.dpToPx(32f)

    private val selectedRadius = ViewUtils.dpToPx(18f).toFloat()
    private val normalRadius = ViewUtils.dpToPx(14f).toFloat()

    override fun updateTabViews(index: Int, offsetPixel: Float) {
        val count = tabsContainer.childCount
        // An empty container or an out-of-range index returns before the loop, so every tab keeps
        // its current styling.
        if (count == 0 || index !in 0 until count) return
        for (i in 0 until count) {
            // Children of any other type are skipped. Each CardFrameLayout must contain a TextView
            // with id title_view, or the !! throws.
            val childView = tabsContainer.getChildAt(i) as? CardFrameLayout ?: continue
            val isSelect = i == index
            val titleView = childView.findViewById<TextView>(R.id.title_view)!!
            // 修改圆角
            childView.setRadius(if (isSelect) selectedRadius else normalRadius)
            // 修改背景
            CardFrameLayout.applyColors(
                childView, if (isSelect) R.color.click_radius_tab_background_color_selected else R.color.click_radius_tab_background_color_normal
            )
            // 修改边距
            val horizontalPadding = if (isSelect) selectedHorizontalPadding else normalHorizontalPadding
            val heightPixel = if (isSelect) selectedHeight else normalHeight
            // Only left and right padding change; top and bottom keep whatever the child already
            // had.
            childView.setPadding(horizontalPadding, childView.paddingTop, horizontalPadding, childView.paddingBottom)
            // 修改高度
            val params = childView.layoutParams as ViewGroup.LayoutParams
            params.height = heightPixel
            // Reassigning layoutParams requests a new layout, so the changed height takes effect.
            childView.layoutParams = params
            // 修改字体
            val textAppearanceId = if (isSelect) R.style.v1_text_appearance_bold else R.style.v1_text_appearance_semibold
            // The style is applied before the explicit colour and size below, so those two calls
            // override whatever the text appearance sets.
            TextViewCompat.setTextAppearance(titleView, textAppearanceId)
            // 修改颜色
            val textColor = ContextCompat.getColor(App.context, if (isSelect) R.color.black else R.color.white)
            titleView.setTextColor(textColor)
            // 修改大小
            titleView.textSize = if (isSelect) 16f else 14f
        }
    }
}
