/*
 * Lists the staff of a collection with avatar, name and role description. A click passes the
 * matching entry to itemClickListener.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class StaffAdapter : TrackedListAdapter<CollectionStaffEntry, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StaffViewHolder
        val entry: CollectionStaffEntry = items[position]
        viewHolder.avatarView.setImageURI(ImageUrls.buildIconUrl(entry.user.avatarUuid, viewHolder.avatarSize))
        viewHolder.nameView.text = entry.user.name
        viewHolder.roleView.text = entry.member.roleDesc
        // The handler is set on each bind, and the position is read when the click happens rather
        // than captured here.
        viewHolder.itemView.setOnClickListener { onItemClick(this, viewHolder, it!!) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StaffViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collection_detail_component_staff, parent, false))
    }

    var itemClickListener: ((CollectionStaffEntry) -> Unit)? = null

    private fun onItemClick(adapter: StaffAdapter, holder: StaffViewHolder, view: View) {
        val position: Int = holder.adapterPosition
        // Rows that are being removed report NO_POSITION and are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener?.invoke(adapter.items[position])
        }
    }
}
