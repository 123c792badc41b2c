/*
 * Shows cast roles with an avatar and a name and lets the user select one at a time. A click
 * toggles the selection. The adapter refreshes every row with payload 0, which resets only the
 * selected state, and the listener receives the chosen role or null. submitListWithSelection can
 * preset the selection before the list is shown.
 */
package live.kuaidian.tv.ui.collectiondetail.component.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.ItemStoryPlayRoleBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class RoleAdapter : TrackedListAdapter<CollectionRole, RecyclerView.ViewHolder>() {
    var onSelectChangeListener: ((CollectionRole?) -> Unit)? = null
    private var selectedPosition: Int = -1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val viewHolder = holder as RoleViewHolder
        // An empty payload list means a full bind. Payload 0 updates only the selected flag and
        // leaves the avatar and name untouched.
        if (payloads.isEmpty()) {
            val entry = items[position]
            val isSelected = selectedPosition == position
            viewHolder.binding.avatar.setImageURI(ImageUrls.buildIconUrl(entry.avatarUuid, viewHolder.avatarSize))
            viewHolder.binding.name.text = entry.name
            viewHolder.setSelectedState(isSelected)
            viewHolder.itemView.setOnClickListener { onItemClicked(this, viewHolder, it!!) }
        } else {
            // 载荷 0 表示只刷新选中状态
            if (payloads[0] == 0) {
                viewHolder.setSelectedState(selectedPosition == position)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return RoleViewHolder(ItemStoryPlayRoleBinding.inflate(inflater, parent))
    }

    /**
     * RecyclerView binds through the payload overload above, which does not call this one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    private fun onItemClicked(adapter: RoleAdapter, holder: RoleViewHolder, v: View) {
        val position = holder.adapterPosition
        // A holder that is no longer in the adapter reports NO_POSITION, so the click is ignored.
        if (position == RecyclerView.NO_POSITION) return
        if (adapter.selectedPosition == position) {
            adapter.selectedPosition = -1

            if (adapter.onSelectChangeListener != null) {
                adapter.onSelectChangeListener!!.invoke(null)
            }

        } else {
            adapter.selectedPosition = position
            if (adapter.onSelectChangeListener != null) {
                val item = adapter.items[position]
                adapter.onSelectChangeListener!!.invoke(item)
            }
        }
        // Notifying all rows lets the previously selected row clear its state as well as the new
        // one.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, 0)
    }

    fun submitListWithSelection(staffs: Collection<CollectionRole>?, selectedItem: CollectionRole?) {
        if (selectedItem != null && !staffs.isNullOrEmpty()) {
            // indexOf uses equals and gives -1 when the role is absent. When selectedItem is null
            // or the list is empty, the earlier selection stays.
            selectedPosition = staffs.indexOf(selectedItem)
        }
        setItems(staffs)
    }

    companion object
}
