/*
 * Fills one role row: an avatar at a fixed dimension, the name, a subtitle built from boost and
 * follower counts, and a follow button set from the role's state.
 */
package live.kuaidian.tv.ui.profile.role.adapter

import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RoleFollowPageBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.format.CountFormat

class RoleViewHolder(private val binding: RoleFollowPageBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Resolved once per holder and reused as the requested avatar size on every bind.
     */
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_60)

    fun bindRole(role: CollectionRole) {
        binding.avatarView.setImageURI(ImageUrls.buildIconUrl(role.avatarUuid, avatarSize))
        binding.nameView.text = role.name
        // The format string receives the compact boost value first and the compact follower count
        // second.
        binding.subtitleView.text = App.context.getString(
            R.string.role_boost_follower_message_format,
            CountFormat.formatCompactCount(role.totalBoostValue),
            CountFormat.formatCompactCount(role.followerCount)
        )
        val followButton = binding.followButton
        // Follow state is set before the click listener is attached. Both are set again on each
        // bind, so a recycled row takes the new role's values.
        followButton.updateFollowState(role.uuid, role.isFollowed)
        followButton.setOnClickListener {
            followButton.toggleFollow()
        }
    }

    companion object
}
