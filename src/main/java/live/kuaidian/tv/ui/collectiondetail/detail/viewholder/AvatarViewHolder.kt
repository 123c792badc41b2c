/*
 * A RecyclerView holder that wraps a CollectionDetailRoleBinding. It also reads the 50-size user
 * avatar dimension, in pixels, once when constructed.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CollectionDetailRoleBinding

class AvatarViewHolder constructor(val viewBinding: CollectionDetailRoleBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    val avatarSize: Int

    init {
        // Uses the application context rather than the item view's context to resolve the
        // dimension.
        val context = App.context
        this.avatarSize = ViewUtils.getDimensionPixelSizeById(context, R.dimen.user_avatar_size_50)
    }

    companion object {
        fun inflate(parent: ViewGroup): AvatarViewHolder {
            return AvatarViewHolder(CollectionDetailRoleBinding.inflate(LayoutInflater.from(parent.context), parent))
        }
    }
}
