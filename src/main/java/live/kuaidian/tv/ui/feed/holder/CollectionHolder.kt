/*
 * Binds one collection card: it records the collection in the tracking data and hooks up exposure
 * tracking. On click it reports the click and posts a ShowCollectionEvent on the default EventBus.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.FeedCollectionHotVerticalChildBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import org.greenrobot.eventbus.EventBus

/**
 * 单个合辑 Holder
 */
class CollectionHolder(val viewBinding: FeedCollectionHotVerticalChildBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * 绑定合辑卡片
     */
    fun bind(collectionComposite: CollectionWriter, trackData: TrackData) {
        // bindingAdapterPosition is read at bind time, so bind must run while the holder is bound;
        // the click listener is replaced on each bind, so it captures the current collection and
        // trackData.
        trackData.putCollection(collectionComposite, bindingAdapterPosition)
        CollectionTrack.bindCollectionExposure(viewBinding.trackEventView, trackData)
        itemView.setOnClickListener {
            CollectionTrack.reportCollection(trackData)
            ShowCollectionEvent(collectionComposite).also(EventBus.getDefault()::post)
        }
    }

    companion object {
        fun create(parent: ViewGroup): CollectionHolder = CollectionHolder(
            FeedCollectionHotVerticalChildBinding.inflate(LayoutInflater.from(parent.context), parent)
        )
    }
}
