/*
 * Fills a user profile card binding from a UserProfile and routes its taps to a caller-supplied
 * Callbacks object. bindUser only delegates to updateUser. updateUser sets the avatar, name,
 * invite code, gender icon, signature, location, the three counts and the follow button, and
 * re-attaches its click listeners on every call. A null user turns the card into a placeholder
 * with the login text and hides the detail rows. updatePlayCount alone shows the play count row,
 * so a later updateUser with null hides that row again.
 */
package live.kuaidian.tv.ui.profile.component

import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.UserCardBinding
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.view.text.buildCountedText

class ProfileHeaderComponent(
    private val callbacks: Callbacks,
) : BaseContract.ComponentBinding<UserCardBinding>() {

    /**
     * Listeners supplied by the host. The three count listeners are required, while
     * nameClickListener defaults to null, in which case the name view is given a null listener.
     */
    abstract class Callbacks {
        /**
         * 点击了头像
         *
         * @param String? avatarUuid
         * @param avatarSize Int
         */
        abstract val avatarClickListener: (View, String?, Int) -> Unit

        abstract val followCountListener: View.OnClickListener
        abstract val fansCountListener: View.OnClickListener
        abstract val roleFollowCountListener: View.OnClickListener
        open val nameClickListener: View.OnClickListener? = null
    }

    /**
     * Read once from the user_avatar_size_90 dimension. It is used both to build the avatar image
     * URL and as the size handed to avatarClickListener, so the receiver gets the same size that
     * was requested.
     */
    private val avatarSize =
        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_90)

    /**
     * 绑定用户信息
     * 有邀请码显示邀请码
     */
    fun bindUser(user: UserProfile?, inviteCode: String?) {
        updateUser(user = user, inviteCode = inviteCode)
    }

    fun updatePlayCount(hasPlayCount: Boolean?, playCount: Long?) {
        // Only an exact true flag with a non-null count shows the row: for example (true, 0) shows
        // a zero count, while (null, 5) or (true, null) hides it.
        if (hasPlayCount == true && playCount != null) {
            viewBinding.playCountView.visibility = View.VISIBLE
            viewBinding.playCountView.setText(
                buildCountedText(
                    App.context.getString(R.string.total_play_count),
                    playCount,
                    ContextCompat.getColor(
                        App.context,
                        R.color.v1_text_60
                    )
                )
            )
        } else {
            viewBinding.playCountView.visibility = View.GONE
        }
    }

    fun updateUser(user: UserProfile?, inviteCode: String?) {
        // Null-user state clears the avatar with Uri.EMPTY and hides the detail rows. The gender
        // view is left as it was, and the counts below are still rebuilt, with null values.
        if (user == null) {
            viewBinding.avatarView.setImageURI(Uri.EMPTY)
            viewBinding.locationLayout.visibility = View.GONE
            viewBinding.inviteView.visibility = View.GONE
            viewBinding.playCountView.visibility = View.GONE
            viewBinding.descView.visibility = View.GONE
            viewBinding.nameView.text = App.context.getString(R.string.login)
        } else {
            viewBinding.avatarView.setImageURI(
                ImageUrls.buildIconUrl(
                    user.avatarUuid,
                    avatarSize
                )
            )
            viewBinding.nameView.text = user.name
            // A null or empty code hides the row. Otherwise the copy listener is replaced on each
            // call, so it always copies the code currently displayed.
            if (inviteCode.isNullOrEmpty()) {
                viewBinding.inviteView.visibility = View.GONE
            } else {
                viewBinding.inviteView.visibility = View.VISIBLE
                viewBinding.inviteView.text =
                    App.context.getString(R.string.profile_invite_code_format, inviteCode)
                viewBinding.inviteView.setOnClickListener {
                    AppUtils.copyToClipboard(App.context, inviteCode)
                }
            }
            val gender = user.gender
            // A missing gender or the literal "unknown" hides the icon. Any other value except
            // "female", including "male", shows the male icon.
            if (gender.isNullOrEmpty() || gender == "unknown") {
                viewBinding.genderView.visibility = View.GONE
            } else {
                viewBinding.genderView.visibility = View.VISIBLE
                val genderRes = when (gender) {
                    "male" -> R.drawable.ic_male_12
                    "female" -> R.drawable.ic_female_12
                    else -> R.drawable.ic_male_12
                }
                viewBinding.genderView.setImageResource(genderRes)
            }
            // If there is no session user, the left side is null, so this can only be true when
            // user.uuid is also null.
            val isLoggedCurrentUser: Boolean =
                UserSession.getInstance().user?.uuid == user.uuid

            // The signature row stays visible even when empty. Another user's profile shows blank
            // text, while the signed-in user's own profile shows the profile_signature_hint
            // string.
            viewBinding.descView.visibility = View.VISIBLE
            viewBinding.descView.text = if (user.signature.isNullOrEmpty()) {
                if (isLoggedCurrentUser) {
                    App.context.getString(R.string.profile_signature_hint)
                } else {
                    ""
                }
            } else {
                user.signature
            }
            // The container is shown for any non-null user, and only the inner location text hides
            // when the location is null or empty.
            viewBinding.locationLayout.visibility = View.VISIBLE
            if (TextUtils.isEmpty(user.location)) {
                viewBinding.locationView.visibility = View.GONE
            } else {
                viewBinding.locationView.visibility = View.VISIBLE
                viewBinding.locationView.text = user.location
            }

        }
        // Set outside the null check so both states get listeners. The avatar lambda captures this
        // call's user, so each update replaces it.
        viewBinding.nameView.setOnClickListener(callbacks.nameClickListener)
        viewBinding.avatarView.setOnClickListener { onAvatarClick(it, user) }

        // The counts are nullable, so with no user each of the three gets a null value.
        viewBinding.followingCountView.text = buildCountedText(
            App.context.getString(R.string.follow),
            user?.followingCount,
            ContextCompat.getColor(
                App.context,
                R.color.v1_text_60
            )
        )
        viewBinding.followingCountView.setOnClickListener(callbacks.followCountListener)

        viewBinding.fansCountView.text = buildCountedText(
            App.context.getString(R.string.fans),
            user?.followerCount,
            ContextCompat.getColor(
                App.context,
                R.color.v1_text_60
            )
        )
        viewBinding.fansCountView.setOnClickListener(callbacks.fansCountListener)

        viewBinding.roleFollowCountView.text = buildCountedText(
            App.context.getString(R.string.role_follow),
            user?.followingCollectionRoleCount,
            ContextCompat.getColor(
                App.context,
                R.color.v1_text_60
            )
        )
        viewBinding.roleFollowCountView.setOnClickListener(callbacks.roleFollowCountListener)

        // Bound even when user is null, and a tap only asks the button to refresh itself.
        viewBinding.followButton.bind(user)
        viewBinding.followButton.setOnClickListener { onFollowClick() }
    }

    /**
     * 点击了头像
     */
    private fun onAvatarClick(view: View, user: UserProfile?) {
        // Passes a null uuid when no user is bound.
        callbacks.avatarClickListener(view, user?.avatarUuid, avatarSize)
    }

    /**
     * 点击了关注按钮
     */
    private fun onFollowClick() {
        viewBinding.followButton.refresh()
    }
}
