/*
 * Hosts a horizontal, page-snapping list of leaderboards inside one feed row. The init block sets
 * up the list once per holder: layout manager, spacing, snap helper and the lazily created
 * LeaderBoardAdapter. bindFeed then refills the holder-owned list from the section and hands it to
 * the adapter, along with the tracking data and a click callback. That callback posts a
 * LeaderBoardEvent carrying the board's uuid and reports the click with its index and title.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedCollectionLeaderBoardBinding
import live.kuaidian.tv.event.LeaderBoardEvent
import live.kuaidian.tv.model.collection.CollectionPage
import live.kuaidian.tv.model.section.Section.LeaderBoard as LeaderBoardSection
import live.kuaidian.tv.tools.track.HomeTrack
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.ui.feed.adapter.LeaderBoardAdapter
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.recyclerview.g.PagingSnapHelper
import org.greenrobot.eventbus.EventBus

class LeaderBoardListViewHolder(
        viewBinding: FeedCollectionLeaderBoardBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    companion object {
        fun create(parent: ViewGroup) = LeaderBoardListViewHolder(
                FeedCollectionLeaderBoardBinding.inflate(LayoutInflater.from(parent.context), parent)
        )
    }

    /**
     * Owned by this holder and reused across binds instead of being reallocated.
     */
    private val leaderBoards: MutableList<CollectionPage> = mutableListOf()

    private val adapter: LeaderBoardAdapter by lazy { LeaderBoardAdapter() }

    init {
        viewBinding.recyclerView.apply {
            // Keeps this inner horizontal list out of the enclosing feed's nested scrolling.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(App.context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(
                    SpaceItemDecoration(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14))
            )

            PagingSnapHelper().attachToRecyclerView(this)

            // The qualified reference is needed because a bare adapter inside apply would resolve
            // to the RecyclerView's own property.
            adapter = this@LeaderBoardListViewHolder.adapter
        }
    }

    fun bindFeed(feedModel: LeaderBoardSection, trackData: TrackData) {
        // Cleared on every bind, so a section with no boards leaves the adapter empty instead of
        // showing the previous row's boards.
        leaderBoards.clear()
        if (feedModel.leaderBoards.isNotEmpty()) {
            leaderBoards.addAll(feedModel.leaderBoards)
        }

        adapter.setTrackData(trackData)
        // Replaced on each bind so the callback reports against the current trackData, not one
        // captured by an earlier bind.
        adapter.leaderBoardClickListener = { leaderBoard, index ->
            EventBus.getDefault().post(LeaderBoardEvent(leaderBoard.uuid))

            HomeTrack.reportLeaderBoardClick(index, leaderBoard.title, "collection_leaderboards", trackData)
        }
        adapter.setItems(leaderBoards)

    }

}
