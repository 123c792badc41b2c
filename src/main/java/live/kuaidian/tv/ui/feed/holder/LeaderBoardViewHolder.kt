/*
 * Renders one page of a leaderboard that holds three slot views, and bind fills one slot with a
 * ranked collection entry. For each entry it finds the child views by id and sets the cover, name
 * and author. It shows a 1-based rank whose color marks the top three and a trend icon taken from
 * the board's per-index trend string. It then attaches exposure tracking and a click that reports
 * it and posts a ShowCollectionEvent. The init block fixes the page width from the screen width.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.skycommons.view.ViewUtils
import li.etc.unicorn.widget.UniExView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedCollectionLeaderBoardChildBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import org.greenrobot.eventbus.EventBus

class LeaderBoardViewHolder constructor(
        viewBinding: FeedCollectionLeaderBoardChildBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    companion object {
        fun create(parent: ViewGroup): LeaderBoardViewHolder =
            LeaderBoardViewHolder(FeedCollectionLeaderBoardChildBinding.inflate(LayoutInflater.from(parent.context), parent))
    }

    val binding: FeedCollectionLeaderBoardChildBinding = viewBinding

    /**
     * Cover pixel size passed to the icon URL builder.
     */
    private val coverSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.cover_size_42)

    /**
     * Public so the caller can pick the slot for each entry; bind receives that slot as its view
     * argument.
     */
    val itemViews = arrayOf(viewBinding.item1, viewBinding.item2, viewBinding.item3)

    init {
        // Width is the screen width minus twice v1_space_14 minus mtrl_space_64. For example, with
        // a 1080 px screen and those dimensions at 42 and 192 px, the page is 1080 − 84 − 192 =
        // 804 px wide. The params are assigned back so the new width is applied.
        itemView.layoutParams = itemView.layoutParams.also { lp ->
            lp.width = App.screenWidth - 2 * ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) - ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_64)
        }
    }

    fun bind(collectionComposite: CollectionWriter, leaderBoard: CollectionTopic, view: View, index: Int, trackData: TrackData) {
        // The !! make a slot layout that lacks one of these ids fail immediately with a
        // NullPointerException.
        val coverView = view.findViewById<SimpleDraweeView>(R.id.cover_view)!!
        val title = view.findViewById<TextView>(R.id.title)!!
        val authorTxv = view.findViewById<TextView>(R.id.author_text_view)!!
        val rankTxv = view.findViewById<TextView>(R.id.text_view)!!
        val trendImv = view.findViewById<ImageView>(R.id.image_view)!!
        val trackEventView = view.findViewById<UniExView>(R.id.track_event_view)!!

        val collection = collectionComposite.collection
        coverView.setImageURI(ImageUrls.buildIconUrl(collection.coverUuid, coverSize))
        title.text = collection.name
        // index is 0-based, so index 0 shows rank 1 with the top-1 color, and index 3 or more
        // falls to v1_text_40.
        rankTxv.text = (index + 1).toString()
        rankTxv.setTextColor(ContextCompat.getColor(App.context, when (index + 1) {
            1 -> R.color.common_leader_board_top_1
            2 -> R.color.common_leader_board_top_2
            3 -> R.color.common_leader_board_top_3
            else -> R.color.v1_text_40
        }))
        authorTxv.text = collectionComposite.user.name
        // The trend is picked by the same index. A null or empty string, an index past the end of
        // itemTrends, or an unknown value all hide the icon. Visibility is set on every path, so a
        // reused slot never keeps a stale arrow.
        leaderBoard.itemTrends.getOrNull(index)?.takeIf { it.isNotEmpty() }?.let {
            trendImv.visibility = View.VISIBLE
            when (it) {
                "up" -> trendImv.setImageResource(R.drawable.ic_collection_leader_board_up)
                "down" -> trendImv.setImageResource(R.drawable.ic_collection_leader_board_down)
                "equal" -> trendImv.setImageResource(R.drawable.ic_collection_leader_board_equal)
                else -> trendImv.visibility = View.GONE
            }
        } ?: run {
            trendImv.visibility = View.GONE
        }

        // The slot index, not an adapter position, is what gets stored for tracking.
        trackData.putCollection(collectionComposite, index)
        CollectionTrack.bindCollectionExposure(trackEventView, trackData)
        view.setOnClickListener { onItemClick(trackData, collectionComposite, it) }
    }

    private fun onItemClick(trackData: TrackData, collectionComposite: CollectionWriter, view: View) {
        CollectionTrack.reportCollection(trackData)
        val event = ShowCollectionEvent(collectionComposite)
        EventBus.getDefault().post(event)
    }
}
