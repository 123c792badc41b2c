/*
 * Builds on SkyButton with a state-driven background, stroke and text colors read from XML into a
 * TextShapeHelper. The constructor turns each group of base, selected, checked, activated, pressed
 * and disabled colors into ColorStateLists. On API 21 and later the background comes from
 * createRippleBackground; older versions get a StateListDrawable of plain shapes, recorded in the
 * helper's layers so onLayout can rewrite their corner radius. onDraw paints the stroke after the
 * normal draw. The SkyButton constructor runs first, so icons and gravity are already set up when
 * this init block starts.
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
import androidx.core.graphics.ColorUtils
import li.etc.skywidget.AppResources
import kotlin.math.min

open class SkyStateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkyButton(context, attrs, defStyleAttr) {

    /**
     * Shared by the constructor, onLayout and onDraw. It also holds the button it styles, which
     * later steps reach through stateHelper.button.
     */
    private val stateHelper = TextShapeHelper(this)

    init {
        // Without attributes the helper keeps its defaults, but the text color and background are
        // still applied after this block.
        attrs?.let { attributeSet ->
            val ta = context.obtainStyledAttributes(
                attributeSet,
                AppResources.Styleable.SkyStateButton
            )
            // Defaults to false, and in that case onLayout leaves the corner radius alone.
            stateHelper.hasStateTint = ta.getBoolean(AppResources.Styleable.SkyStateButton_hasStateTint, false)
            stateHelper.cornerRadius =
                ta.getDimensionPixelSize(AppResources.Styleable.SkyStateButton_cornerRadius, 0)
                    .toFloat()
            stateHelper.strokeWidth =
                ta.getDimensionPixelSize(AppResources.Styleable.SkyStateButton_strokeWidth, 0)
                    .toFloat()

            // The elvis fallback below uses the button's current default text color, so the base
            // text color is never null.
            val baseText = stateHelper.resolveColor(
                ta,
                AppResources.Styleable.SkyStateButton_textColor,
                stateHelper.button.textColors.defaultColor
            )
            // In every call in this file the arguments follow the order base, selected, checked,
            // activated, pressed, disabled. Each state color may be null when its attribute is
            // absent.
            stateHelper.textColors = TextShapeHelper.buildColorStateList(
                baseText ?: stateHelper.button.textColors.defaultColor,
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_textSelectedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_textCheckedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_textActivatedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_textPressedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_textDisabledColor)
            )

            // Any null base stroke color falls back to transparent.
            stateHelper.strokeColor = TextShapeHelper.buildColorStateList(
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_strokeColor, Color.TRANSPARENT)
                    ?: Color.TRANSPARENT,
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_strokeSelectedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_strokeCheckedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_strokeActivatedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_strokePressedColor),
                stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_strokeDisabledColor)
            )

            val baseBg = stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_backgroundColor)
                ?: Color.TRANSPARENT
            val selectedBg = stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_backgroundSelectedColor)
            val checkedBg = stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_backgroundCheckedColor)
            val activatedBg = stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_backgroundActivatedColor)
            val basePress = stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_pressedColor, Color.TRANSPARENT)
                ?: Color.TRANSPARENT
            val disabledBg = stateHelper.resolveColor(ta, AppResources.Styleable.SkyStateButton_backgroundDisabledColor)
            // The pressed slot is null here; the pressed look is carried by pressedColor below
            // instead of the background list.
            stateHelper.backgroundColor = TextShapeHelper.buildColorStateList(
                baseBg, selectedBg, checkedBg, activatedBg, null, disabledBg
            )
            val pressedStates = arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING)
            // Example: a pressed color with alpha 64 becomes alpha 128 on API 21 and later, and
            // alpha 200 is capped at 255. That strong color fills both the pressed and default
            // slots. Older versions keep the raw color for pressed and transparent otherwise.
            stateHelper.pressedColor = ColorStateList(
                pressedStates,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val strong = ColorUtils.setAlphaComponent(
                        basePress, min(Color.alpha(basePress) * 2, 0xFF)
                    )
                    intArrayOf(strong, strong)
                } else {
                    intArrayOf(basePress, Color.TRANSPARENT)
                }
            )

            // Without ripple support the states are drawn by plain shapes
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // A StateListDrawable uses the first entry whose states match. This order
                // therefore makes selected win over checked, activated, pressed and disabled, and
                // the empty state set added last is the fallback.
                val stateDrawable = StateListDrawable()
                // Cleared first so the list holds exactly this drawable's shapes, which onLayout
                // later resizes.
                stateHelper.layers.clear()
                if (selectedBg != null) {
                    val shape = stateHelper.createShape(selectedBg)
                    stateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_selected), shape)
                }
                if (checkedBg != null) {
                    val shape = stateHelper.createShape(checkedBg)
                    stateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_checked), shape)
                }
                if (activatedBg != null) {
                    val shape = stateHelper.createShape(activatedBg)
                    stateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_activated), shape)
                }
                // A pressed color of 0 adds no pressed shape. A partly transparent color is
                // blended over the base background, because the pressed shape replaces the base
                // instead of drawing on top of it.
                if (basePress != 0) {
                    val shape = stateHelper.createShape(
                        if (Color.alpha(basePress) < 255) ColorUtils.compositeColors(basePress, baseBg) else basePress
                    )
                    stateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), shape)
                }
                if (disabledBg != null) {
                    val shape = stateHelper.createShape(disabledBg)
                    stateHelper.layers.add(shape)
                    stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), shape)
                }
                val normalShape = stateHelper.createShape(baseBg)
                stateHelper.layers.add(normalShape)
                stateDrawable.addState(StateSet.NOTHING, normalShape)
                stateHelper.stateDrawable = stateDrawable
            }
            ta.recycle()
        }
        // Runs after the block, so a button declared without attributes still gets the helper's
        // text colors and background.
        stateHelper.button.setTextColor(stateHelper.textColors)
        val initialBackground = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> stateHelper.createRippleBackground()
            else -> stateHelper.createBackground()
        }
        stateHelper.button.background = initialBackground
    }

    /**
     * When the size changed and hasStateTint is set, half the measured height goes to
     * applyCornerRadius: 40 px high gives 20. Every recorded shape then takes the helper's
     * cornerRadius as it stands after that call.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed && stateHelper.hasStateTint) {
            stateHelper.applyCornerRadius(stateHelper.button.measuredHeight / 2f)
            for (shape in stateHelper.layers) {
                shape.cornerRadius = stateHelper.cornerRadius
            }
        }
        // Runs on every layout, whether or not the size changed.
        stateHelper.updateMaskBounds()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after the normal draw so the stroke lies over the background and text.
        stateHelper.drawStroke(canvas)
    }
}
