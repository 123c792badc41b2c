/*
 * Shows a titled horizontal row of collection cards. The init block sets up the inner list once
 * per holder. bind then passes the tracking data and title to CollectionAdapter before replacing
 * its items, and sets the title text.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedCollectionHotBinding
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.ui.feed.adapter.CollectionAdapter
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.recyclerview.g.PagingSnapHelper

/**
 * 标题列表 Holder
 */
class TitledListHolder(private val viewBinding: FeedCollectionHotBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    private val cardAdapter by lazy { CollectionAdapter() }

    init {
        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(
                    itemView.context,
                    RecyclerView.HORIZONTAL,
                    false)
            adapter = cardAdapter
            // The spacing decoration and the snap helper are added only here, once per holder;
            // adding them in bind would stack another decoration on every rebind.
            addItemDecoration(SpaceItemDecoration(
                    ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)))
            PagingSnapHelper().attachToRecyclerView(this)

            // Nested scrolling is turned off so this horizontal list does not pass nested scroll
            // events to its parents.
            setNestedScrollingEnabled(false)
        }
    }

    /**
     * 绑定参数
     */
    fun bind(model: Section.HotCollection, trackData: TrackData) {
        // Tracking data is set before setItems, so cards bound from the new list see this
        // section's trackData and title.
        cardAdapter.setTrackData(trackData, model.title)
        viewBinding.titleView.text = model.title
        cardAdapter.setItems(model.collectionList)
    }
    
    companion object {
        fun create(parent: ViewGroup)
                : TitledListHolder = FeedCollectionHotBinding
                .inflate(LayoutInflater.from(parent.context), parent).let(::TitledListHolder)
    }

}
