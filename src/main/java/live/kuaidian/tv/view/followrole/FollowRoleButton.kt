/*
 * A button that shows whether the user follows a role and lets them toggle it. It hands all state
 * to a FollowRolePresenter, which calls back through the FollowRoleView methods to change the
 * button's look. The presenter holds the bound uuid and followed flag. The button hides itself on
 * attach while no uuid is bound, and cancels the presenter's pending request on detach. It
 * re-applies the state on each lifecycle resume, so a value changed in UserFlagCache elsewhere
 * shows up. In the layout editor no presenter is created, and the prompt style is shown instead.
 */
package live.kuaidian.tv.view.followrole

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import li.etc.skycommons.view.ViewUtils
import etc.theme.button.AppStyleButton
import live.kuaidian.tv.R

class FollowRoleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppStyleButton(context, attrs, defStyleAttr), FollowRoleContract.FollowRoleView {
  private val buttonWidth: Int
  private lateinit var presenter: FollowRolePresenter

  /**
   * Re-runs applyFollowState on resume, and that method prefers the UserFlagCache value over the
   * stored flag, so a follow changed on another screen appears when this one returns. It does
   * nothing while the button is not visible or no uuid is bound.
   */
  private val internalObserver = object : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
      val uuid = presenter.currentUuid
      if (visibility == View.VISIBLE && uuid != null) {
        presenter.applyFollowState(uuid, presenter.followed)
      }
    }
  }

  init {
    buttonWidth = ViewUtils.getDimensionPixelSizeById(context, R.dimen.follow_button_width)

    // In edit mode the presenter stays uninitialised, so the edit-mode guards below keep those
    // calls from reading it.
    if (!isInEditMode) {
      presenter = FollowRolePresenter(view = this)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    // An exact width from the parent is kept, and any other mode uses the follow_button_width
    // dimension, so wrap_content gives that fixed width whatever the text length.
    val finalWidth = if (widthMode == MeasureSpec.EXACTLY) widthSize else buttonWidth
    super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    if (isInEditMode) {
      showFollowPrompt()
    }
  }

  override fun onAttachedToWindow() {
    // Hides the button before updateFollowState has supplied a uuid, so a button with no role
    // bound never shows the prompt.
    if (!isInEditMode && presenter.currentUuid == null) {
      presenter.view.hide()
    }
    super.onAttachedToWindow()

    findViewTreeLifecycleOwner()?.lifecycle?.addObserver(internalObserver)
  }

  override fun onDetachedFromWindow() {
    if (!isInEditMode) {
      // Cancels an in-flight follow or unfollow request so its result is not applied to a detached
      // view.
      presenter.disposable?.dispose()
    }
    super.onDetachedFromWindow()

    findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(internalObserver)
  }

  fun toggleFollow() {
    presenter.toggleFollow()
  }

  fun updateFollowState(uuid: String?, followed: Boolean) {
    presenter.applyFollowState(uuid, followed)
  }

  override fun showFollowPrompt() {
    visibility = VISIBLE
    setStyle(2)
    text = context.getString(R.string.follow_plus)
  }

  override fun showFollowed() {
    visibility = VISIBLE
    setStyle(8)
    text = context.getString(R.string.followed)
  }

  override fun hide() {
    visibility = GONE
  }
}
