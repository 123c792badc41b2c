/*
 * Shows the leaderboard's top three roles as a single header item built from a PageResult.
 * Assigning headerPageComposite inserts, changes or removes that one item. Binding spreads the
 * first three entries across the holder's first, second and third slots, and passes the click
 * callback down so taps reach the caller.
 */
package live.kuaidian.tv.ui.role.leaderboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.async.PageResult
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RoleLeaderBoardHeaderBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.ui.role.leaderboard.RoleLeaderBoardRepository.RoleBoostValueModel

class HeaderAdapter(private val callback: ItemClickCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null means there is no header. Going from null to non-null inserts item 0, from non-null to
     * null removes it, and from non-null to non-null rebinds it; null to null sends nothing.
     */
    var headerPageComposite: PageResult<List<RoleBoostValueModel>>? = null
        set(value) {
            when {
                field == null -> {
                    field = value
                    if (value != null) {
                        notifyItemInserted(0)
                    }
                }
                value == null -> {
                    field = value
                    notifyItemRemoved(0)
                }
                else -> {
                    field = value
                    notifyItemChanged(0)
                }
            }
        }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_role_leader_board_header
    }

    override fun getItemCount(): Int {
        return if (headerPageComposite == null) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as HeaderViewHolder

        val composite = headerPageComposite
        val callback = callback
        if (composite == null) {
            holder.viewBinding.root.visibility = View.GONE
            return
        }

        holder.viewBinding.root.visibility = View.VISIBLE
        // getOrNull returns null past the end of the list, so with only two entries i = 2 gets
        // null and the holder hides the third slot while it keeps its space. The second and third
        // slots get rank i + 1, which is 2 and 3.
        for (i in 0..2) {
            val model = composite.data.getOrNull(i)
            when (i) {
                0 -> holder.bindFirstLayout(holder.viewBinding.firstLayout, model, callback)

                1 -> holder.bindSecondLayout(holder.viewBinding.secondLayout, i + 1, model, callback)

                else -> holder.bindSecondLayout(holder.viewBinding.thirdLayout, i + 1, model, callback)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewBinding = RoleLeaderBoardHeaderBinding.inflate(LayoutInflater.from(parent.context), parent)
        return HeaderViewHolder(viewBinding)
    }

    /**
     * The caller supplies both listeners: itemClickListener fires when a slot is tapped, and
     * boostValueClickListener fires when the slot's monthly boost value is tapped. Each receives
     * the bound role.
     */
    abstract class ItemClickCallback {
        abstract var itemClickListener: (role: CollectionRole) -> Unit
        abstract var boostValueClickListener: (role: CollectionRole) -> Unit

    }
}
