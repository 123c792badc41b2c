/*
 * Turns the paged leaderboard entries below the header into rows of a single view type. Each
 * PageViewHolder receives its model, its position and the click callback.
 */
package live.kuaidian.tv.ui.role.leaderboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.pageloader3.adapter.PageAdapter2
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ItemRoleLeaderBoardPageBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.ui.role.leaderboard.RoleLeaderBoardRepository.RoleBoostValueModel
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class PageAdapter(private val callback: PageClickCallback) : CoroutineTrackedPagerAdapter<RoleBoostValueModel, RecyclerView.ViewHolder>() {
    /**
     * The concat config comes from PageAdapter2's multi-type constant and is returned through
     * concatAdapterConfig, the property the base class exposes for use in a ConcatAdapter.
     */
    private val concatConfig = PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG
    override val concatAdapterConfig: ConcatAdapter.Config
        get() = concatConfig

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_role_leader_board_page
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewBinding = ItemRoleLeaderBoardPageBinding.inflate(LayoutInflater.from(parent.context), parent)
        return PageViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PageViewHolder
        // The position passed here is the position within this adapter, and the holder turns it
        // into a rank.
        holder.bind(getItem(position) as RoleBoostValueModel, position, callback)
    }

    /**
     * Declares the same two listeners as HeaderAdapter.ItemClickCallback, but it is a separate
     * type, so the page rows need their own implementation.
     */
    abstract class PageClickCallback {
        abstract var itemClickListener: (role: CollectionRole) -> Unit
        abstract var boostValueClickListener: (role: CollectionRole) -> Unit

    }
}
