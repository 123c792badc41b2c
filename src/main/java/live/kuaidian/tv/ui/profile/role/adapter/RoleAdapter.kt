/*
 * Binds paged CollectionRole items to RoleViewHolder rows and forwards each row tap to an optional
 * listener.
 */
package live.kuaidian.tv.ui.profile.role.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.RoleFollowPageBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class RoleAdapter : CoroutineTrackedPagerAdapter<CollectionRole, RecyclerView.ViewHolder>() {

    /**
     * Read at tap time, so it can be set or cleared after rows are bound. When it is null, taps do
     * nothing.
     */
    var itemClickListener: ((CollectionRole) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RoleViewHolder(RoleFollowPageBinding.inflate(LayoutInflater.from(parent.context), parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item from getItem is cast, so every item in this adapter must be a CollectionRole.
        val role = getItem(position) as CollectionRole
        val viewHolder = holder as RoleViewHolder
        viewHolder.bindRole(role)
        // The listener is replaced on every bind, so a recycled row reports the role it shows now.
        viewHolder.itemView.setOnClickListener {
            itemClickListener?.invoke(role)
        }
    }

    override val concatAdapterConfig: ConcatAdapter.Config
        get() = ConcatAdapter.Config.DEFAULT
}
