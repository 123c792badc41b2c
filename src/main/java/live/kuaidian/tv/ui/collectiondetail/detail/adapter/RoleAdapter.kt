/*
 * Binds collection roles into avatar rows showing an icon, name, role type and formatted boost
 * count, and reports taps to itemClickListener.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.ViewGroup
import li.etc.paging.common.AsyncListAdapter
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.collectiondetail.detail.viewholder.AvatarViewHolder

class RoleAdapter : AsyncListAdapter<CollectionRole, AvatarViewHolder>() {

    var itemClickListener: ((CollectionRole) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        return AvatarViewHolder.inflate(parent)
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        val item = getItem(position)
        holder.viewBinding.avatarView.setImageURI(ImageUrls.buildIconUrl(item.avatarUuid, holder.avatarSize))
        // A missing name or role type shows as empty text.
        holder.viewBinding.nameView.text = item.name.orEmpty()
        holder.viewBinding.descView.text = item.getDisplayRoleType().orEmpty()
        // The boost total is narrowed to Int before badge formatting.
        holder.viewBinding.countView.text = CountFormat.formatBadgeCount(item.totalBoostValue.toInt())
        // The listener receives the role captured at bind time, not one looked up when tapped.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(item) }
    }
}
