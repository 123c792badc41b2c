/*
 * Shows one staff entry in a RecyclerView row: the avatar, the name, an optional role description
 * and a follow button. inflate builds the holder, and bind fills it for each entry, which may be a
 * different entry each time the holder is reused.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CollectionStaffBinding
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.network.api.url.ApiUrls

class StaffViewHolder constructor(public final val viewBinding: CollectionStaffBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    /**
     * Pixel size requested when building the avatar image URL, read once from the 50-size avatar
     * dimension.
     */
    private final val avatarSize: Int

    init {
        val context = App.context
        this.avatarSize = ViewUtils.getDimensionPixelSizeById(context, R.dimen.user_avatar_size_50)
    }

    /**
     * Every view state is set on each call, both visibility branches included, so nothing from a
     * previously bound entry carries over.
     */
    fun bind(staffComposite: CollectionStaffEntry, onRootClick: Function1<CollectionStaffEntry, Unit>?): Unit {
        // The icon URL combines the user's avatarUuid with avatarSize, so the requested image
        // matches the displayed pixel size.
        val url = ApiUrls.ImageUrls.buildIconUrl(staffComposite.user.avatarUuid, this.avatarSize)
        this.viewBinding.avatarView.setImageURI(url)
        this.viewBinding.nameView.setText(staffComposite.user.name)
        val roleDesc = staffComposite.member.roleDesc
        // A null or empty roleDesc hides signView with GONE, so it takes no space in the row.
        if (roleDesc != null && roleDesc.length != 0) {
            this.viewBinding.signView.setVisibility(View.VISIBLE)
            this.viewBinding.signView.setText(staffComposite.member.roleDesc)
        } else {
            this.viewBinding.signView.setVisibility(View.GONE)
        }
        // The listener is replaced on every bind so it passes the entry just bound. A null
        // callback makes clicks do nothing.
        this.viewBinding.root.setOnClickListener { onRootClick?.invoke(staffComposite) }
        this.viewBinding.followButton.bind(staffComposite.user)
        // The follow button is bound to the user first, and a click then only calls its refresh.
        this.viewBinding.followButton.setOnClickListener { this.viewBinding.followButton.refresh() }
    }

    companion object {
        fun inflate(parent: ViewGroup): StaffViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return StaffViewHolder(CollectionStaffBinding.inflate(inflater, parent))
        }
    }
}
