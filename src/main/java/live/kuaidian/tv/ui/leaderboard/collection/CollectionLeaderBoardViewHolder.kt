/*
 * Renders one leaderboard row. The cover is widened to the adapter's width once in init and loaded
 * at that same width. The description switches between released and total story counts, and the
 * rank badge and number come from the adapter position. Binding also records the row in its
 * tracking data, registers exposure tracking, and installs a click handler that reports before
 * calling back.
 */
package live.kuaidian.tv.ui.leaderboard.collection

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.unicorn.widget.UniExView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData

class CollectionLeaderBoardViewHolder(itemView: View, private val itemWidth: Int) :
    RecyclerView.ViewHolder(itemView) {
    private val coverView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.cover_view)!!
    private val descView: TextView = itemView.findViewById<TextView>(R.id.desc_view)!!
    private val leaderBoardNumberView: ImageView = itemView.findViewById<ImageView>(R.id.leader_board_number_view)!!
    private val leaderBoardTextView: TextView = itemView.findViewById<TextView>(R.id.leader_board_text_view)!!
    private val trackEventView: UniExView = itemView.findViewById<UniExView>(R.id.track_event_view)!!

    init {
        with(coverView) {
            layoutParams = layoutParams.apply {
                width = itemWidth
            }
        }
    }

    fun bind(
        collectionComposite: CollectionWriter,
        trackData: TrackData,
        itemClickListener: ((CollectionWriter) -> Unit)?
    ) {
        val collection = collectionComposite.collection
        // The same itemWidth sets both the view width and the requested icon size, so the
        // requested image size follows the cover width.
        coverView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(collection.coverUuid, itemWidth))
        // Ongoing collections show the count released so far, and finished ones show the total
        // count.
        descView.text = if (collection.toBeContinued) {
            App.context.getString(
                R.string.collection_released_count_format,
                collection.releasedStoryCount
            )
        } else {
            App.context.getString(R.string.collection_total_count_format, collection.totalStoryCount)
        }
        // Positions 0 to 2 each get their own badge; every later position shares one badge, and
        // only the text below tells those ranks apart.
        leaderBoardNumberView.setImageResource(
            when (adapterPosition) {
                0 -> R.drawable.ic_collection_leader_board_1
                1 -> R.drawable.ic_collection_leader_board_2
                2 -> R.drawable.ic_collection_leader_board_3
                else -> R.drawable.ic_collection_leader_board_10
            }
        )
        // The rank is one-based, so position 4 shows 5.
        leaderBoardTextView.text = (adapterPosition + 1).toString()
        // The collection and position written here are already in trackData when it is passed to
        // the exposure binding and to the click report below.
        trackData.putCollection(collectionComposite, adapterPosition)
        CollectionTrack.bindCollectionExposure(trackEventView, trackData)
        itemView.setOnClickListener {
            // The report runs before the callback, and it still runs when no callback is set.
            CollectionTrack.reportCollection(trackData)
            itemClickListener?.invoke(collectionComposite)
        }
    }

    companion object {
    }
}
