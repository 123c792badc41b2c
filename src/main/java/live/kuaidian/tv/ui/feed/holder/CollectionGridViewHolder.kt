/*
 * Shows one titled feed section of collections as a fixed three-column grid inside a single feed
 * row. The init block runs once per holder and sets up the grid layout, a spacing decoration sized
 * from the screen width and the card adapter. Each bind call then passes tracking data, the title
 * and the new item list into that same adapter.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import li.etc.skycommons.view.ViewUtils

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedCollectionHotVerticalBinding
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.ui.feed.adapter.CollectionCardAdapter
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class CollectionGridViewHolder(private val viewBinding: FeedCollectionHotVerticalBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {
    companion object Factory {
        fun create(parent: ViewGroup): CollectionGridViewHolder {
            val binding =
                FeedCollectionHotVerticalBinding.inflate(LayoutInflater.from(parent.context), parent)
            return CollectionGridViewHolder(binding)
        }
    }

    /**
     * The adapter is built on its first read, which happens in init, so every later bind reuses
     * that one instance.
     */
    private val adapterLazy = lazy { CollectionCardAdapter() }
    private val adapter: CollectionCardAdapter
        get() = adapterLazy.value

    init {
        // half of the width left beside the 300dp content and the 24dp margins
        val horizontalSpacing = (App.screenWidth -
                ViewUtils.dpToPx(300f) - ViewUtils.dpToPx(24f)) / 2
        val context = itemView.context
        viewBinding.recyclerView.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@CollectionGridViewHolder.adapter
            // The span count of three matches the GridLayoutManager. For example, a 1080px screen
            // at density 3 gives (1080 - 900 - 72) / 2 = 54px of horizontal spacing, and the
            // vertical spacing comes from the v1_space_20 dimension.
            addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder()
                    .custom(3, horizontalSpacing, ViewUtils.getDimensionPixelSizeById(context, R.dimen.v1_space_20)).decoration)
            // The inner grid takes no part in nested scrolling with the enclosing list.
            isNestedScrollingEnabled = false
        }
    }

    fun bind(model: Section.HotCollectionVertical, trackData: TrackData) {
        // The section title goes to the adapter together with the track data, and both are set
        // before the items are replaced.
        adapter.setTrackData(trackData, model.title)
        viewBinding.title.text = model.title
        adapter.setItems(model.collectionList)
    }
}
