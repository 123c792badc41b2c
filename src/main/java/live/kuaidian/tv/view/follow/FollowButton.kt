/*
 * A styled button that shows how the current user relates to one other user. It acts as the view
 * for a FollowPresenter, which holds all the state. bind and refresh forward to the presenter,
 * which calls back one of the show methods or hide to set style, text and visibility. On attach it
 * reapplies the last state and adds a lifecycle observer that rechecks the cached relation on each
 * resume. On detach it disposes any pending request. In edit mode no presenter exists, and the
 * button only shows the follow look.
 */
package live.kuaidian.tv.view.follow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import li.etc.skycommons.view.ViewUtils
import etc.theme.button.AppStyleButton
import live.kuaidian.tv.R
import live.kuaidian.tv.model.config2.UserProfile

class FollowButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppStyleButton(context, attrs, defStyleAttr), FollowContract.FollowView {

    /**
     * Width used whenever the parent does not give an exact width.
     */
    private val buttonWidth: Int

    init {
        buttonWidth = ViewUtils.getDimensionPixelSizeById(context, R.dimen.follow_button_width)
    }

    /**
     * This stays unset in edit mode, so bind, refresh or the resume observer would throw there.
     */
    private lateinit var followPresenter: FollowPresenter

    init {
        if (!isInEditMode) {
            followPresenter = FollowPresenter(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val width: Int
        // AT_MOST and UNSPECIFIED both become the fixed width, so wrap_content yields buttonWidth.
        // Height passes through unchanged.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = buttonWidth
        } else {
            width = widthSize
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) {
            showFollow()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            followPresenter.applyRelationState()
        }
        // No observer is added if the view tree has no lifecycle owner; it is removed again in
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
            // Passes the button's current visibility, and the presenter only refreshes from the
            // cache when it is VISIBLE.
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
        setStyle(2)
        text = context.getString(R.string.follow)
    }

    override fun showFollowed() {
        visibility = View.VISIBLE
        // Followed and mutual share style 8 and differ only in text.
        setStyle(8)
        text = context.getString(R.string.followed)
    }

    override fun showMutualFollow() {
        visibility = View.VISIBLE
        setStyle(8)
        text = context.getString(R.string.follow_mutual_plus)
    }

    override fun hide() {
        visibility = View.GONE
    }
}
