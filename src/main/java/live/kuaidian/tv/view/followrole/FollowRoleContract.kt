/*
 * The view side of the follow button, which the presenter drives to show the prompt, show the
 * followed state, or hide.
 */
package live.kuaidian.tv.view.followrole

interface FollowRoleContract {
  interface FollowRoleView {
    fun showFollowPrompt()

    fun showFollowed()

    fun hide()

    fun setEnabled(enable: Boolean)

    fun setVisibility(visible: Int)
  }
}
