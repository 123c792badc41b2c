/*
 * Binds a list of CollectionWriter items to leaderboard rows. Each row is inflated from one layout
 * into a CollectionLeaderBoardViewHolder sized by itemWidth. Each bind hands the holder its item,
 * the result of copyTrackData on the adapter's trackData, and the shared click callback.
 */
package live.kuaidian.tv.ui.leaderboard.collection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class CollectionLeaderBoardAdapter : TrackedListAdapter<CollectionWriter, RecyclerView.ViewHolder>() {
    /**
     * Holders receive this value only when they are created, so changing it later affects new
     * holders and leaves existing ones at their old width.
     */
    var itemWidth: Int = ViewUtils.dpToPx(195F)
    var itemClickListener: ((CollectionWriter) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionLeaderBoardViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_collection_leader_board_list,
                parent,
                false
            ), itemWidth
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CollectionLeaderBoardViewHolder).bind(
            items[position],
            trackData.copyTrackData(),
            itemClickListener
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
