/*
 * Shows a follow control as plain coloured text in one of three states (follow, followed, mutual
 * follow), and takes a fixed default size unless the parent gives an exact one. A FollowPresenter
 * built around this view in init is attached and detached with the window lifecycle, and the show
 * methods implement FollowContract.FollowView. All presenter work is skipped in edit mode, where
 * followPresenter is never assigned.
 */
package live.kuaidian.tv.view.follow

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

/**
 * 透明样式关注按钮
 */
class FollowTransparentButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatTextView(context, attrs, defStyleAttr), FollowContract.FollowView {
    /**
     * Unassigned in edit mode, so reading it there throws UninitializedPropertyAccessException;
     * that is why each use below checks isInEditMode first.
     */
    lateinit var followPresenter: FollowPresenter
    private val buttonWidth = ViewUtils.getDimensionPixelSizeById(context, (R.dimen.follow_button_width))
    private val buttonHeight = ViewUtils.dpToPx(30.0f)

    /**
     * followColor marks the not-yet-following state; followedColor is shared by the followed and
     * mutual states.
     */
    private var followColor = ContextCompat.getColor(context, R.color.v1_green)
    private var followedColor = ContextCompat.getColor(context, R.color.fade_white_20)

    init {
        if (!isInEditMode) {
            followPresenter = FollowPresenter(this)
        }
        setTextSize(13.0f)
        // Applied after setTextSize, so a text size set in this style would replace the 13sp
        // above.
        TextViewCompat.setTextAppearance(this, R.style.v1_text_appearance_semibold)
        gravity = Gravity.CENTER
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var wm = widthMeasureSpec
        var hm = heightMeasureSpec
        val widthMode = MeasureSpec.getMode(wm)
        val widthSize = MeasureSpec.getSize(wm)
        // Any mode other than EXACTLY, including an AT_MOST limit, is replaced by the default:
        // wrap_content gives buttonWidth by 30dp, while match_parent or a fixed size keeps the
        // given size.
        wm = MeasureSpec.makeMeasureSpec(
                if (widthMode != MeasureSpec.EXACTLY) buttonWidth else widthSize,
                MeasureSpec.EXACTLY)
        val heightMode = MeasureSpec.getMode(hm)
        val heightSize = MeasureSpec.getSize(hm)
        hm = MeasureSpec.makeMeasureSpec(
                if (heightMode != MeasureSpec.EXACTLY) buttonHeight else heightSize,
                MeasureSpec.EXACTLY)
        super.onMeasure(wm, hm)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Sets the initial follow text only for views inflated from XML; one built in code shows
        // no text until a show method runs.
        if (!isInEditMode) {
            showFollow()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            followPresenter.attach()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (!isInEditMode) {
            followPresenter.detach()
        }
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
        setTextColor(followedColor)
        text = context.getString(R.string.follow_mutual_plus)
    }

    /**
     * Only restores visibility, keeping whatever text and colour the last state call set.
     */
    override fun show() {
        visibility = View.VISIBLE
    }
}
