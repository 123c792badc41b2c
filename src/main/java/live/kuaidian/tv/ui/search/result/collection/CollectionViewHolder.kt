/*
 * Holds one search-result collection row and owns its click handling, exposure tracking and count
 * chips. The adapter writes text directly through viewBinding and coverSize, then calls
 * bindSubscripts and then bindComposite. bindComposite records the row's position in the track
 * data before wiring exposure and the click listener. A click reports the collection and posts
 * ShowCollectionEvent on the default EventBus.
 */
package live.kuaidian.tv.ui.search.result.collection

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ItemSearchCollectionBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.ui.profile.tab.collection.CollectionViewHolder2
import org.greenrobot.eventbus.EventBus

class CollectionViewHolder(viewBinding: ItemSearchCollectionBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    internal val viewBinding = viewBinding

    internal val coverSize = ViewUtils.dpToPx(75F)


    internal fun bindComposite(collectionComposite: CollectionWriter, data: TrackData) {

        // bindingAdapterPosition is read at bind time, so it is the position within this adapter,
        // not within any enclosing ConcatAdapter.
        data.putCollection(collectionComposite, bindingAdapterPosition)
        CollectionTrack.bindCollectionExposure(viewBinding.trackEvent, data)
        // The listener is replaced on every bind, so a recycled row reports and opens its current
        // item.
        itemView.setOnClickListener { v -> onItemClick(data, collectionComposite, v) }
    }

    private fun onItemClick(trackData: TrackData, collectionComposite: CollectionWriter, v: View?) {
        CollectionTrack.reportCollection(trackData)
        EventBus.getDefault().post(ShowCollectionEvent(collectionComposite))
    }


    internal fun bindSubscripts(collection: Collection2) {
        val formattedCounts = CollectionViewHolder2.formatCounts(collection.playCount, collection.likeCount)
        // With no formatted counts the whole container is hidden and any old chips are left in
        // place.
        if (formattedCounts.isEmpty()) {
            viewBinding.subscript.isGone = true
            return
        }

        viewBinding.subscript.isGone = false
        // Recycled rows still hold the previous item's chips, so they are cleared before adding
        // new ones.
        viewBinding.subscript.removeAllViews()
        formattedCounts.forEach {
            val subscriptText = LayoutInflater.from(App.context)
                    .inflate(R.layout.item_collection_sub_script, viewBinding.subscript, false) as TextView
            subscriptText.text = it
            viewBinding.subscript.addView(subscriptText)
        }
    }

}
