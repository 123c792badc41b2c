/*
 * Lays out children in a grid of equal cells, at most maxColumnCount per row, with a fixed spacing
 * between them. onMeasure derives the cell size from the available width and picks rows and
 * columns from the child count. It then measures every child exactly to one cell and sets its own
 * height to fit the rows. onLayout places each child by index using the rowCount, columnCount and
 * cell size that onMeasure stored, so it depends on measure having run first. Attributes read at
 * construction set the spacing, the column limit, a fixed cell height and a two-by-two mode for
 * four children.
 */
package live.kuaidian.tv.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

class AutoSpaceGridLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attributeSet, defStyleAttr) {
  /**
   * Grid shape and cell size are computed in onMeasure and read back in onLayout.
   */
  private var columnCount = 0
  private var rowCount = 0
  private var cellHeight = 0f
  private var configuredCellHeight = 0f
  private var cellWidth = 0f
  private var forceTwoByTwo = false
  private var maxColumnCount = 3
  private var spacing = ViewUtils.dpToPx(2f)

  init {
    if (attributeSet != null) {
      context.obtainStyledAttributes(attributeSet, R.styleable.AutoSpaceGridLayout).apply {
        // Styleable indices are 0 for spacing, 1 for max columns, 3 for the two-by-two flag and 2
        // for a fixed cell height, with defaults of 2dp, 3, false and 0.
        spacing = getDimension(0, ViewUtils.dpToPx(2f).toFloat()).toInt()
        maxColumnCount = getInteger(1, 3)
        forceTwoByTwo = getBoolean(3, false)
        configuredCellHeight = getDimension(2, 0f)
      }.recycle()
    }
  }

  override fun generateDefaultLayoutParams(): LayoutParams {
    return MarginLayoutParams(-1, -1)
  }

  override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
    return MarginLayoutParams(context, attrs)
  }

  override fun generateLayoutParams(lp: LayoutParams): LayoutParams {
    return MarginLayoutParams(lp)
  }

  override fun checkLayoutParams(p: LayoutParams): Boolean {
    return p is MarginLayoutParams
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    val childCount = childCount
    val availableWidth = measuredWidth - paddingLeft - paddingRight
    val totalSpacing = spacing * (maxColumnCount - 1)
    // The width is always split into maxColumnCount cells, even with fewer children. The division
    // is integer before toFloat: for example, 320px wide with no padding, 2px spacing and 3
    // columns gives (320 - 4) / 3 = 105.
    cellWidth = ((availableWidth - totalSpacing) / maxColumnCount).toFloat()
    // A zero height makes cells square; the height follows the current width on every pass.
    cellHeight = if (configuredCellHeight == 0f) {
      cellWidth
    } else {
      configuredCellHeight
    }
    var measuredHeight = paddingTop + paddingBottom
    // Four children with forceTwoByTwo give a 2x2 grid. Up to maxColumnCount children fill one
    // row. Otherwise the row count rounds up, so 7 children in 3 columns take 3 rows.
    if (childCount > 0) {
      if (childCount == 4 && forceTwoByTwo) {
        rowCount = 2
        columnCount = 2
      } else if (childCount <= maxColumnCount) {
        rowCount = 1
        columnCount = childCount
      } else {
        rowCount = if (childCount % maxColumnCount == 0) {
          childCount / maxColumnCount
        } else {
          childCount / maxColumnCount + 1
        }
        columnCount = maxColumnCount
      }
      // The height covers the rows plus the gaps between them, rounded to nearest. For example, 2
      // rows of 105px cells with 2px spacing give 210 + 2 = 212, plus padding.
      measuredHeight += ((cellHeight * rowCount).toDouble() + spacing * (rowCount - 1) + 0.5).toInt()
    }

    // The final width is the spec's size whatever its mode.
    val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
    val childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth.toInt(), MeasureSpec.EXACTLY)
    val childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight.toInt(), MeasureSpec.EXACTLY)

    for (i in 0 until childCount) {
      getChildAt(i).measure(childWidthSpec, childHeightSpec)
    }

    setMeasuredDimension(measuredWidth, measuredHeight)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val childCount = childCount
    for (index in 0 until childCount) {
      val child = getChildAt(index)
      val position = IntArray(2)

      // Find the row and column of this child in the grid
      for (i in 0 until rowCount) {
        for (j in 0 until columnCount) {
          if (columnCount * i + j == index) {
            position[0] = i
            position[1] = j
          }
        }
      }

      // Adding 0.5 before truncating rounds to the nearest pixel. For example, column 2 with 105px
      // cells and 2px spacing starts 214px past paddingLeft.
      val left = paddingLeft + ((cellWidth + spacing) * position[1] + 0.5f).toInt()
      val top = paddingTop + ((spacing + cellHeight) * position[0] + 0.5f).toInt()
      val right = left + cellWidth + 0.5f
      val bottom = top + cellHeight + 0.5f
      child.layout(left, top, right.toInt(), bottom.toInt())
    }
  }
}
