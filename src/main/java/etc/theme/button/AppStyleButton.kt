/*
 * A text view that hands its look to a ThemedButton holding the current style code. setStyle
 * stores the code, applies it and then sets the inner radius, in that order, and every layout pass
 * asks the helper to refit its mask to the new bounds.
 */
package etc.theme.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text button drawn by ThemedButton in one of its style codes (1 default .. 8 tertiary);
 * it starts in style 1.
 */
open class AppStyleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val themedButton = ThemedButton(this)

    init {
        // Runs after themedButton is built, since property initializers and init blocks run in
        // source order, and applies whatever code the helper starts with.
        setStyle(themedButton.styleType)
    }

    fun setStyle(style: Int) {
        themedButton.styleType = style
        themedButton.applyStyle(style)
        themedButton.innerRadius()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Comes after super so the mask is fitted to the size this pass just set.
        themedButton.updateMaskBounds()
    }
}
