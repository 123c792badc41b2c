/*
 * Binds a collection card whose width the caller passes in, and otherwise tracks and opens the
 * collection the same way: bindCollection stores the item and its position in trackData, binds
 * exposure tracking and posts ShowCollectionEvent on click.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.FeedCollectionHotChildBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import org.greenrobot.eventbus.EventBus

/**
 * 宽度由外部指定的合辑卡片
 */
class SizedCollectionHolder(val viewBinding: FeedCollectionHotChildBinding, val itemWidth: Int)
    : RecyclerView.ViewHolder(viewBinding.root) {

    init {
        // The width is set once at creation, so a holder keeps the itemWidth given to create for
        // its whole life; only the width changes, and the height stays as inflated.
        viewBinding.root.updateLayoutParams<ViewGroup.LayoutParams> { width = itemWidth }
    }

    /**
     * 绑定合辑卡片
     */
    fun bindCollection(collectionComposite: CollectionWriter, trackData: TrackData) {
        // The position is read at bind time, so this must be called while the holder is bound to
        // the adapter; the listener is set again each time so it captures the current arguments.
        trackData.putCollection(collectionComposite, bindingAdapterPosition)
        CollectionTrack.bindCollectionExposure(viewBinding.trackEventView, trackData)
        itemView.setOnClickListener {
            CollectionTrack.reportCollection(trackData)
            ShowCollectionEvent(collectionComposite).also(EventBus.getDefault()::post)
        }
    }

    companion object {
        fun create(parent: ViewGroup, itemWidth: Int): SizedCollectionHolder = SizedCollectionHolder(
            FeedCollectionHotChildBinding.inflate(LayoutInflater.from(parent.context), parent), itemWidth
        )
    }
}
