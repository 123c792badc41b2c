/*
 * Shows up to maxAvatars round avatar images that overlap one another in a single horizontal row.
 * Size, count, overlap and border come first from dimension resources and can then be overridden
 * by XML attributes. setAvatarUrls trims the list and makes the number of children match its
 * length. It then gives each child a left margin and an image URL. Child views are created only in
 * adjustChildCount, which also picks a placeholder drawable that matches the current avatarSize.
 */
package live.kuaidian.tv.view.avatar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.network.api.url.ApiUrls

  class AvatarListLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
  ) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These are pixel thresholds for choosing placeholder drawables. They are computed lazily on
     * first use.
     */
    companion object {
      private val smallSize by lazy { ViewUtils.dpToPx(50f) }  //小头像
      private val mediumSize by lazy { ViewUtils.dpToPx(100f) } // 中头像
      private val largeSize by lazy { ViewUtils.dpToPx(150f) }   //大头像
    }

    private var overlap: Int = ViewUtils.getDimensionPixelSizeById(context, R.dimen.mtrl_space_12)              // 重叠距离
    private var avatarSize: Int = ViewUtils.getDimensionPixelSizeById(context, R.dimen.user_avatar_size_30)          // 头像尺寸
    private var maxAvatars: Int = 4           // 最大显示数量
    private var borderColor: Int = 0          // 头像边框颜色
    private var borderWidth: Float = 0.0f     // 头像边框宽度

    /**
     * Reads attributes by index from R.styleable.attrIds23, and each one keeps its current value
     * when the attribute is absent.
     */
    init {
      attrs?.let { attributes ->
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.attrIds23)
        avatarSize = typedArray.getDimensionPixelSize(1, this.avatarSize)
        maxAvatars = typedArray.getInteger(0, this.maxAvatars)
        overlap = typedArray.getDimensionPixelSize(4, this.overlap)
        borderColor = typedArray.getColor(2, this.borderColor)
        borderWidth = typedArray.getDimension(3, this.borderWidth)
        typedArray.recycle()
      }
      // In the layout editor this adds maxAvatars placeholder children, so the preview shows a
      // full row.
      if (isInEditMode) adjustChildCount(maxAvatars)
    }

    /**
     * Children that already exist keep the size they were added with. The new value only affects
     * later margins, icon URLs and newly added children.
     */
    fun setAvatarSize(value: Int) {
      avatarSize = value
      requestLayout()
    }

    val isAvatarListEmpty: Boolean
      get() = childCount <= 0

    /**
     * Removes children from the end or inflates new ones and appends them. Children that are kept
     * are not rebuilt.
     */
    private fun adjustChildCount(targetCount: Int) {
      val currentCount = childCount
      // The inflater is created only if views actually need to be added.
      val avatarViewInflater by lazy { LayoutInflater.from(context) }
      when {
        targetCount < currentCount -> removeViews(targetCount, currentCount - targetCount)
        targetCount > currentCount -> {
          repeat(targetCount - currentCount) {
            val avatarView = avatarViewInflater.inflate(R.layout.item_avatar_view, this, false) as SimpleDraweeView
            avatarView.hierarchy.apply {
              val placeholderDrawableId = when {
                // A size that equals a threshold goes to the earlier branch. Sizes above
                // largeSize, or below 0, use the 50 placeholder.
                avatarSize >=0 && avatarSize <= smallSize -> {
                  R.drawable.placeholder_image_50
                }
                avatarSize <= mediumSize && avatarSize >= smallSize -> {
                  R.drawable.placeholder_image_100
                }
                avatarSize <= largeSize && avatarSize >= mediumSize -> {
                  R.drawable.placeholder_image_150
                }
                else -> {
                  R.drawable.placeholder_image_50
                }
              }
              setPlaceholderImage(placeholderDrawableId, ScalingUtils.ScaleType.CENTER_INSIDE)
            }
            addView(avatarView, avatarSize, avatarSize)
          }
        }
      }
    }

    /**
     * An empty list removes every child. A list longer than maxAvatars is cut to its first
     * entries.
     */
    fun setAvatarUrls(avatarList: List<String>) {
      val limitedList = avatarList.take(maxAvatars)
      val actualSize = limitedList.size
      adjustChildCount(actualSize)
      limitedList.forEachIndexed { index, imageUrl ->
        //从右向左重叠
        val childIndex = actualSize - index - 1
        if (childIndex >= 0) {
          val avatarView = getChildAt(childIndex) as SimpleDraweeView
          val layoutParams = avatarView.layoutParams
          // With avatarSize 90 and overlap 36, the step is 54px, so the offsets are 0, 54 and 108.
          val positionOffset = index * (avatarSize - overlap)
          (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = positionOffset
          avatarView.layoutParams = layoutParams
          when {
            // A circle and border are applied only when a width or colour is configured. Otherwise
            // the child's existing hierarchy is left as it is.
            borderWidth > 0 || borderColor > 0 -> {
              val hierarchy = avatarView.hierarchy
              val roundingParams = RoundingParams().apply {
                roundAsCircle = true
                setBorder(borderColor, borderWidth)
              }
              hierarchy.roundingParams = roundingParams
            }
          }
          // Requests an icon URL sized for avatarSize pixels.
          avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(imageUrl, avatarSize))
        }
      }
    }
  }
