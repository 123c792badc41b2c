/*
 * A text-only follow control that uses the same presenter and view contract as FollowButton. It
 * shows state through text colour instead of button styles. Both width and height default to fixed
 * sizes unless the parent sets them exactly. The two colours start from theme colours and can be
 * replaced through styled attributes. bind and refresh forward to the presenter. Attach, detach
 * and resume drive it the same way as in the button, and edit mode skips the presenter.
 */
package live.kuaidian.tv.view.follow

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.model.config2.UserProfile

class FollowTextButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), FollowContract.FollowView {

    /**
     * Width used when the parent gives no exact width.
     */
    private val buttonWidth: Int = ViewUtils.getDimensionPixelSizeById(context, R.dimen.follow_button_width)
    /**
     * Height used when the parent gives no exact height, 30 dp converted to pixels.
     */
    private val buttonHeight: Int = ViewUtils.dpToPx(30f)

    /**
     * Colour for the followed and mutual states; index 0 of the styleable can replace it.
     */
    private var followedColor: Int = ContextCompat.getColor(context, R.color.v1_control_highlight)
    /**
     * Colour for the follow state; index 1 of the styleable can replace it.
     */
    private var followColor: Int = ContextCompat.getColor(context, R.color.v1_control_accent)

    private lateinit var followPresenter: FollowPresenter

    init {
        if (!isInEditMode) {
            followPresenter = FollowPresenter(this)
        }
        textSize = 13F
        TextViewCompat.setTextAppearance(this, R.style.v1_text_appearance_semibold)
        gravity = Gravity.CENTER
        // attrs is null when the view is built in code, and then the theme defaults stay. The
        // typed array must be recycled after reading.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.FollowTextButton)
            followedColor = array.getColor(0, followedColor)
            followColor = array.getColor(1, followColor)
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val width = if (widthMode != MeasureSpec.EXACTLY) {
            buttonWidth
        } else {
            widthSize
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Both sides are forced to EXACTLY, so wrap_content in both directions measures as
        // buttonWidth by 30 dp.
        val height = if (heightMode != MeasureSpec.EXACTLY) {
            buttonHeight
        } else {
            heightSize
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // At runtime the view starts in the follow look until the presenter applies a real state
        // on attach. In edit mode this step is skipped.
        if (!isInEditMode) {
            showFollow()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            followPresenter.applyRelationState()
        }
        // No observer is added without a lifecycle owner; it is removed again in
        // onDetachedFromWindow.
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(internalObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            followPresenter.dispose()
        }
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(internalObserver)
    }

    private val internalObserver = object : DefaultLifecycleObserver {

        override fun onResume(owner: LifecycleOwner) {
            // Uses the current visibility, so a hidden control is not refreshed from the cache on
            // resume.
            followPresenter.onVisibilityChanged(visibility)
        }
    }

    fun bind(user: UserProfile?) {
        followPresenter.bind(user)
    }

    fun refresh() {
        followPresenter.follow()
    }

    override fun showFollow() {
        visibility = View.VISIBLE
        setTextColor(followColor)
        text = context.getString(R.string.follow)
    }

    override fun showFollowed() {
        visibility = View.VISIBLE
        setTextColor(followedColor)
        text = context.getString(R.string.followed)
    }

    override fun showMutualFollow() {
        visibility = View.VISIBLE
        // Mutual uses the same colour as followed and differs only in text.
        setTextColor(followedColor)
        text = context.getString(R.string.follow_mutual_plus)
    }

    override fun hide() {
        // GONE frees the control's space in the layout until a show method makes it visible again.
        visibility = View.GONE
    }
}
