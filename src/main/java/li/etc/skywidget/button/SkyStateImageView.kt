/*
 * Gives an AppCompat image view a state-driven background and stroke read from XML into an
 * ImageShapeHelper, following the same steps as SkyStateButton but without text colors. The
 * constructor builds the stroke and background ColorStateLists and a pressed color. API 21 and
 * later get createRippleBackground; older versions get a StateListDrawable of shapes recorded in
 * the helper's layers. onLayout rewrites those shapes' corner radius after a size change and
 * updates the mask bounds, and onDraw paints the stroke after the image.
 */
package li.etc.skywidget.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.StateSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.ColorUtils
import li.etc.skywidget.AppResources
import kotlin.math.min

class SkyStateImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Used by the constructor, onLayout and onDraw; it holds the image view it styles.
     */
    private val imageStateHelper = ImageShapeHelper(this)

    init {
        attrs?.let { attributeSet ->
            val ta = context.obtainStyledAttributes(
                attributeSet,
                AppResources.Styleable.SkyStateImageView
            )
            // Defaults to false, and in that case onLayout leaves the corner radius alone.
            imageStateHelper.hasStateTint =
                ta.getBoolean(AppResources.Styleable.SkyStateImageView_hasStateTint, false)
            imageStateHelper.cornerRadius =
                ta.getDimensionPixelSize(AppResources.Styleable.SkyStateImageView_cornerRadius, 0)
                    .toFloat()
            imageStateHelper.strokeWidth =
                ta.getDimensionPixelSize(AppResources.Styleable.SkyStateImageView_strokeWidth, 0)
                    .toFloat()
            // No default color is passed here; any null result falls back to transparent through
            // the elvis operator.
            imageStateHelper.strokeColor = ImageShapeHelper.buildColorStateList(
                imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_strokeColor)
                    ?: Color.TRANSPARENT,
                imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_strokeSelectedColor),
                imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_strokeCheckedColor),
                imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_strokeActivatedColor),
                imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_strokePressedColor),
                imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_strokeDisabledColor)
            )

            val baseBg = imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_backgroundColor)
                ?: Color.TRANSPARENT
            val selectedBg = imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_backgroundSelectedColor)
            val checkedBg = imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_backgroundCheckedColor)
            val activatedBg = imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_backgroundActivatedColor)
            // The pressed color falls back to transparent, so it is never null in the steps below.
            val pressedBg = imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_pressedColor)
                ?: Color.TRANSPARENT
            val disabledBg = imageStateHelper.resolveColor(ta, AppResources.Styleable.SkyStateImageView_backgroundDisabledColor)
            // Arguments run base, selected, checked, activated, pressed, disabled. Pressed is null
            // because the pressed look comes from pressedColor instead.
            imageStateHelper.backgroundColor = ImageShapeHelper.buildColorStateList(
                baseBg, selectedBg, checkedBg, activatedBg, null, disabledBg
            )
            val pressedStates = arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING)
            // Example: alpha 100 doubles to 200 on API 21 and later, and alpha 150 is capped at
            // 255; the result fills both slots. Older versions use the raw color only when
            // pressed.
            imageStateHelper.pressedColor = ColorStateList(
                pressedStates,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val strong = ColorUtils.setAlphaComponent(
                        pressedBg, min(Color.alpha(pressedBg) * 2, 0xFF)
                    )
                    intArrayOf(strong, strong)
                } else {
                    intArrayOf(pressedBg, Color.TRANSPARENT)
                }
            )

            // Without ripple support the states are drawn by plain shapes
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Entries are matched first to last, so the order sets priority. The empty state
                // set added at the end is the fallback.
                val stateDrawable = StateListDrawable()
                // Cleared so the list holds only this drawable's shapes, which onLayout later
                // resizes.
                imageStateHelper.layers.clear()
                if (selectedBg != null) {
                    val shape = imageStateHelper.createShape(selectedBg)
                    imageStateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_selected), shape)
                }
                if (checkedBg != null) {
                    val shape = imageStateHelper.createShape(checkedBg)
                    imageStateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_checked), shape)
                }
                if (activatedBg != null) {
                    val shape = imageStateHelper.createShape(activatedBg)
                    imageStateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_activated), shape)
                }
                // Unlike SkyStateButton, the pressed shape is always added, even when its color is
                // transparent, and its color is not blended over the base.
                val pressedShape = imageStateHelper.createShape(pressedBg)
                imageStateHelper.layers.add(pressedShape)
                stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedShape)
                if (disabledBg != null) {
                    val shape = imageStateHelper.createShape(disabledBg)
                    imageStateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), shape)
                }
                val normalShape = imageStateHelper.createShape(baseBg)
                imageStateHelper.layers.add(normalShape)
                stateDrawable.addState(StateSet.NOTHING, normalShape)
                imageStateHelper.stateDrawable = stateDrawable
            }
            ta.recycle()
        }
        // Runs after the block, so a view declared without attributes still gets a background
        // built from the helper defaults.
        val initialBackground = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> imageStateHelper.createRippleBackground()
            else -> imageStateHelper.createBackground()
        }
        imageStateHelper.imageView.background = initialBackground
    }

    /**
     * After a size change with hasStateTint set, half the measured height goes to
     * applyCornerRadius: 48 px gives 24. Each recorded shape then copies the helper's
     * cornerRadius. The mask bounds update on every layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed && imageStateHelper.hasStateTint) {
            imageStateHelper.applyCornerRadius(imageStateHelper.imageView.measuredHeight / 2f)
            for (shape in imageStateHelper.layers) {
                shape.cornerRadius = imageStateHelper.cornerRadius
            }
        }
        imageStateHelper.updateMaskBounds()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Called after the image draws so the stroke sits on top of it.
        imageStateHelper.drawStroke(canvas)
    }
}
