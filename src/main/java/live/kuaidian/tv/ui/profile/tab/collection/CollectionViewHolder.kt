/*
 * Holds one collection grid cell and forces its width. On bind, it records the collection and
 * adapter position in the tracking data and registers exposure tracking. A tap reports a click and
 * posts ShowCollectionEvent.
 */
package live.kuaidian.tv.ui.profile.tab.collection

import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.ProfileCollectionGridBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import org.greenrobot.eventbus.EventBus

class CollectionViewHolder(
    val binding: ProfileCollectionGridBinding,
    val itemWidth: Int,
    val viewStyle: Int
) : RecyclerView.ViewHolder(binding.root) {

    init {
        // Only the width is changed; the other layout param values from inflation stay as they
        // are.
        binding.root.layoutParams = binding.root.layoutParams.apply { width = itemWidth }
    }

    fun bindCollection(collectionComposite: CollectionWriter, data: TrackData) {
        // bindingAdapterPosition is read at bind time, so the recorded position is the one from
        // the last bind.
        data.putCollection(collectionComposite, bindingAdapterPosition)
        CollectionTrack.bindCollectionExposure(binding.trackEventView, data)

        itemView.setOnClickListener {
            // The click is reported before the event is posted.
            CollectionTrack.reportCollection(data)
            EventBus.getDefault().post(ShowCollectionEvent(collectionComposite))
        }
    }

    companion object CollectionViewHolderCompanion
}
