/*
 * Binds one user into a follow-list row, showing the avatar, the name, an optional signature line
 * and a follow button that refreshes itself on tap.
 */
package live.kuaidian.tv.ui.profile.follows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ItemUserFollowBinding
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.url.ApiUrls

class FollowUserViewHolder(private val viewBinding: ItemUserFollowBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * This is read once per holder and passed to the icon URL builder, so the requested image
     * matches the row's avatar size.
     */
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_55)

    fun bind(user: UserProfile) = with(viewBinding) {
        avatar.setImageURI(ApiUrls.ImageUrls.buildIconUrl(user.avatarUuid, avatarSize))
        name.text = user.name ?: ""
        // Null or empty signatures collapse the line with GONE, and VISIBLE is set again because a
        // recycled holder may still hold the earlier state.
        if (user.signature.isNullOrEmpty()) {
            sign.visibility = View.GONE
        } else {
            sign.visibility = View.VISIBLE
            sign.text = user.signature ?: ""
        }
        followButton.bind(user)
        followButton.setOnClickListener { followButton.refresh() }
    }

    companion object {
        val factory = Factory()
    }

    class Factory {
        fun createViewHolder(parent: ViewGroup): FollowUserViewHolder {
            return FollowUserViewHolder(ItemUserFollowBinding.inflate(LayoutInflater.from(parent.context), parent))
        }
    }

}
