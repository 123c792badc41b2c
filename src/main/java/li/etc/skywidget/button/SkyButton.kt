/*
 * Extends an AppCompat text view with optional left and right icons. Their settings come from XML
 * attributes and live in a TextButtonHelper. The constructor reads the styled attributes into the
 * helper, sets font padding and gravity, then calls applyIcons. onMeasure may then work out
 * horizontal insets that shift the icons, so that icons and text sit centred as one group, and it
 * applies them again. The setIcon methods and the static companion functions all write into the
 * same helper, so icon changes from code and from XML share one state.
 */
package li.etc.skywidget.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import li.etc.skywidget.AppResources

open class SkyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Holds all icon settings and insets, and both the constructor and onMeasure read and write
     * it. It must exist before the init block runs, which Kotlin's declaration-order
     * initialization ensures here.
     */
    private val iconHelper = TextButtonHelper(this)

    init {
        // With no attribute set, the helper keeps its own defaults. The font padding, gravity and
        // applyIcons steps below still run.
        attrs?.let { attributeSet ->
            val ta = context.obtainStyledAttributes(attributeSet, AppResources.Styleable.SkyButton)
            // Auto-centering defaults to on. It also chooses the gravity below and is required for
            // the icon shifting in onMeasure.
            iconHelper.textAutoCenter =
                ta.getBoolean(AppResources.Styleable.textAutoCenter, true)
            // Defaults to the view's current includeFontPadding, so leaving the attribute out
            // keeps the inherited setting.
            iconHelper.includeFontPadding =
                ta.getBoolean(AppResources.Styleable.includeFontPadding, this.includeFontPadding)
            iconHelper.disableIcon = ta.getBoolean(AppResources.Styleable.disableIcon, false)
            // The resource id is stored before loading because loadDrawable takes that stored id.
            // A missing attribute gives id 0.
            iconHelper.leftIconResId = ta.getResourceId(AppResources.Styleable.leftIcon, 0)
            iconHelper.leftIcon = iconHelper.loadDrawable(iconHelper.leftIconResId)
            iconHelper.iconTintResId = ta.getResourceId(AppResources.Styleable.iconTint, 0)
            // Read as a ColorStateList alongside the separate resource id read above. The Android
            // call returns null when the attribute is absent.
            iconHelper.iconTint =
                ta.getColorStateList(AppResources.Styleable.iconTint)
            iconHelper.iconWidth = ta.getDimensionPixelSize(AppResources.Styleable.iconWidth, 0)
            iconHelper.iconHeight = ta.getDimensionPixelSize(AppResources.Styleable.iconHeight, 0)
            // Gravity defaults to 1, and so does the mode read further down. Only the value 2 in
            // either one turns on the centering in onMeasure.
            iconHelper.iconGravity = ta.getInt(AppResources.Styleable.iconGravity, 1)
            iconHelper.rightIconResId = ta.getResourceId(AppResources.Styleable.rightIcon, 0)
            iconHelper.rightIcon = iconHelper.loadDrawable(iconHelper.rightIconResId)
            iconHelper.rightIconTintResId =
                ta.getResourceId(AppResources.Styleable.rightIconTint, 0)
            iconHelper.rightIconTint =
                ta.getColorStateList(AppResources.Styleable.rightIconTint)
            iconHelper.rightIconWidth =
                ta.getDimensionPixelSize(AppResources.Styleable.rightIconWidth, 0)
            iconHelper.rightIconHeight =
                ta.getDimensionPixelSize(AppResources.Styleable.rightIconHeight, 0)
            iconHelper.iconMode =
                ta.getInt(AppResources.Styleable.iconMode, 1)
            // Recycled once every attribute has been read; the typed array must not be touched
            // after this.
            ta.recycle()
        }
        includeFontPadding = iconHelper.includeFontPadding
        // With auto-center the text is centred both ways; otherwise it is only centred vertically.
        gravity = if (iconHelper.textAutoCenter) Gravity.CENTER else Gravity.CENTER_VERTICAL
        // Applies the icons once with whatever insets the helper holds at construction; onMeasure
        // may replace them later.
        iconHelper.applyIcons()
    }

    /**
     * After the normal measure, works out how far to shift the icons so that icons plus text form
     * one centred block. It returns early, leaving the insets unchanged, when auto-centering is
     * off, icons are disabled, or neither gravity nor mode is 2.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val helper = iconHelper
        if (!helper.textAutoCenter || helper.disableIcon) return
        val needsCenter = helper.iconGravity == 2 ||
                helper.iconMode == 2

        if (!needsCenter) return
        // Each present icon takes the gap plus its configured width, or its intrinsic width when
        // no width above zero was set. An absent icon takes nothing.
        val iconSpace = compoundDrawablePadding

        val leftConsumed = helper.leftIcon?.let {
            val w = if (helper.iconWidth > 0) helper.iconWidth else it.intrinsicWidth
            iconSpace + w
        } ?: 0

        val rightConsumed = helper.rightIcon?.let {
            val w = if (helper.rightIconWidth > 0) helper.rightIconWidth else it.intrinsicWidth
            iconSpace + w
        } ?: 0

        // Example: a measured width of 300 with padding 10 on each side gives 280. A 24 px left
        // icon with gap 8 takes 32, leaving 248 for text.
        val availableWidth = measuredWidth - paddingLeft - paddingRight
        val textAreaWidth = availableWidth - leftConsumed - rightConsumed
        // The text is ellipsized to the space left before it is measured, so long text counts at
        // its truncated width. Adding 0.5 before toInt rounds the float width to the nearest
        // pixel.
        val textWidth = (
            Layout.getDesiredWidth(
                TextUtils.ellipsize(
                    this.text, paint, textAreaWidth.toFloat(),
                    TextUtils.TruncateAt.END
                ),
                paint
            ) + 0.5f
        ).toInt()

        // Shift the icons by half of the unused width so icons and text stay centered together
        val freeSpace = measuredWidth - textWidth - paddingLeft - paddingRight -
                leftConsumed - rightConsumed
        // Example continued: text width 100 gives free space 300 - 100 - 20 - 32 = 148, so a lone
        // left icon moves by 74. With a 32 px right icon as well, free space is 116, the left
        // inset is 58 and the right is -58. A lone right icon gets minus half the free space.
        var newL = 0
        var newR = 0
        when {
            leftConsumed > 0 && rightConsumed > 0 -> {
                newL = freeSpace / 2
                newR = -newL
            }

            leftConsumed > 0 -> {
                newL = freeSpace / 2
            }

            rightConsumed > 0 -> {
                newR = -freeSpace / 2
            }
        }

        // Stores and reapplies only when an inset actually changed, so repeated measure passes
        // with the same result leave the icons alone.
        if (newL != helper.leftInset || newR != helper.rightInset) {
            helper.leftInset = newL
            helper.rightInset = newR
            helper.applyIcons()
        }
    }

    /**
     * Replaces the left icon from a resource with no explicit size or tint, going through the same
     * path as the static helpers.
     */
    fun setIcon1(resId: Int) {
        SkyButton.applyIconResource(this, resId)
    }

    fun setIcon1(drawable: Drawable?) {
        SkyButton.applyIconDrawable(this, drawable)
    }

    /**
     * Replaces the right icon; both the resource form and the drawable form end in setRightIcon.
     */
    fun setIcon2(resId: Int) {
        SkyButton.applySecondIconResource(this, resId)
    }

    fun setIcon2(drawable: Drawable?) {
        SkyButton.applySecondIconDrawable(this, drawable)
    }

    companion object {
        /**
         * Static entry points that act on a given button. They can reach its private iconHelper
         * because the companion sits inside the class. JvmOverloads lets Java callers omit the
         * trailing width, height and tint, which default to 0, 0 and null.
         */
        @JvmStatic
        @JvmOverloads
        fun applyIconResource(
            button: SkyButton,
            resId: Int,
            width: Int = 0,
            height: Int = 0,
            tint: ColorStateList? = null
        ) {
            with(button.iconHelper) { setIcon(loadDrawable(resId), width, height, tint) }
        }

        @JvmStatic
        fun applyIconDrawable(button: SkyButton, drawable: Drawable?) {
            button.iconHelper.setIcon(drawable, 0, 0, null)
        }

        @JvmStatic
        fun applySecondIconResource(button: SkyButton, resId: Int) {
            with(button.iconHelper) { setRightIcon(loadDrawable(resId)) }
        }

        @JvmStatic
        fun applySecondIconDrawable(button: SkyButton, drawable: Drawable?) {
            button.iconHelper.setRightIcon(drawable)
        }
    }
}
