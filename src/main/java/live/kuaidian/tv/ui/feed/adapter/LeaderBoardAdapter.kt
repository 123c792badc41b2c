/*
 * Renders leaderboard cards: each shows the summary title, an optional update tip, the top text
 * and up to three collection rows. Track data tagged with the summary title is derived per card
 * and again per row; tapping the card reports the summary and its position to
 * leaderBoardClickListener.
 */
package live.kuaidian.tv.ui.feed.adapter

import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection.CollectionPage
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.ui.feed.holder.LeaderBoardViewHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class LeaderBoardAdapter : TrackedListAdapter<CollectionPage, RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped card's summary and the holder's adapter position at click time.
     */
    var leaderBoardClickListener: ((CollectionTopic, Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LeaderBoardViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as LeaderBoardViewHolder
        val leaderBoardComposite = items[position]
        // The summary title is passed into the derived track data so every row on this card
        // carries it.
        val trackData = trackData.copyTrackData(leaderBoardComposite.summary.title)
        val leaderBoard = leaderBoardComposite.summary
        holder.binding.titleView.text = leaderBoard.title
        // A null or empty tip removes the tip view from layout; otherwise it is filled and shown.
        if (leaderBoard.updateTips.isNullOrEmpty()) {
            holder.binding.tipView.isGone = true
        } else {
            holder.binding.tipView.text = leaderBoard.updateTips
            holder.binding.tipView.isVisible = true
        }

        holder.binding.moreView.text = leaderBoard.top

        // the card always has three slots; missing entries keep their space
        val writers = leaderBoardComposite.writers
        // The loop always runs for indexes 0, 1 and 2, so holder.itemViews needs at least three
        // entries; writers beyond the third are ignored.
        var index = 0
        while (true) {
            val collectionWriter = writers.getOrNull(index)
            // Empty slots are made invisible, not gone; with two writers, slots 0 and 1 are bound
            // and slot 2 keeps its space.
            if (collectionWriter == null) {
                holder.itemViews[index].root.isInvisible = true
            } else {
                holder.itemViews[index].root.isVisible = true
                holder.bind(
                    collectionWriter,
                    leaderBoard,
                    holder.itemViews[index].root,
                    index,
                    trackData.copyTrackData()
                )
            }
            index += 1
            if (index >= 3) {
                break
            }
        }

        // The whole card is clickable, separate from whatever the rows bind.
        holder.itemView.setOnClickListener {
            leaderBoardClickListener?.invoke(leaderBoard, holder.adapterPosition)
        }
    }

}
