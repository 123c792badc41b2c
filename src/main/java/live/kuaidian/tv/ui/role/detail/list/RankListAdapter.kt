/*
 * Binds a paged leaderboard of users into rank rows, building on a paging base adapter that
 * supplies items and page results. After each page result is applied, updateListener gets the
 * loaded count and whether no more pages remain. Tapping a row passes that user's uuid to
 * itemClickListener. Ranks one to three get a large colored number, and every other rank gets a
 * small faded one.
 */
package live.kuaidian.tv.ui.role.detail.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection.pair.RoleDetailLeaderBoardModel
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.role.detail.list.holder.RankViewHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedPageLoaderAdapter

class RankListAdapter : TrackedPageLoaderAdapter<RoleDetailLeaderBoardModel, RecyclerView.ViewHolder>() {

    private val concatConfig = ConcatAdapter.Config.DEFAULT

    var itemClickListener: ((String) -> Unit)? = null

    /**
     * Receives items.size and end = !hasMore. For example, 20 loaded items with hasMore false
     * gives (20, true).
     */
    var updateListener: ((count: Int, end: Boolean) -> Unit)? = null

    override fun applyComposite(
        composite: PageResult<List<RoleDetailLeaderBoardModel>>,
        blockRetry: Boolean
    ) {
        // The base update runs first, so items.size already counts the newly applied page.
        super.applyComposite(composite, blockRetry)
        updateListener?.invoke(items.size, !composite.hasMore)
    }

    override val concatAdapterConfig: ConcatAdapter.Config
        get() = concatConfig

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RankViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as RankViewHolder

        val item = items[position]

        with(holder) {
            val avatarUrl = ApiUrls.ImageUrls.buildIconUrl(item.user.avatarUuid, avatarSize)
            binding.avatarView.setImageURI(avatarUrl)

            binding.nameView.text = item.user.name
            binding.countView.text = CountFormat.formatBadgeCount(item.boostCount.toInt())

            // The top three ranks get a larger italic number in their own color
            if (item.rankIndex > 0 && item.rankIndex <= 3) {
                binding.numberView.setTypeface(numberFont)
                binding.numberView.textSize = 32f
                when (item.rankIndex) {
                    1 -> binding.numberView.setTextColor(topOneColor)
                    2 -> binding.numberView.setTextColor(topTwoColor)
                    3 -> binding.numberView.setTextColor(topThreeColor)
                }
            } else {
                // Every style field is set again in this branch because holders are recycled.
                // Without it, a row that once showed rank 2 would keep its 32f colored number.
                binding.numberView.setTextColor(fadeWhiteColor)
                binding.numberView.setTypeface(boldFont)
                binding.numberView.textSize = 13f
            }
            binding.numberView.text = item.rankIndex.toString()
            // The position is captured at bind time. onItemClick looks it up with getOrNull, so an
            // index past the current list end ignores the tap.
            itemView.setOnClickListener { view -> onItemClick(position, view) }
        }
    }

    private fun onItemClick(i: Int, view: View) {
        val item = items.getOrNull(i) ?: return

        itemClickListener?.invoke(item.user.uuid)
    }
}
