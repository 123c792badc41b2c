/*
 * Shows one recommended collection as a cover image, and a click on it reports tracking and posts
 * a ShowCollectionEvent on the default EventBus. bind writes the collection and its adapter
 * position into the given TrackData, loads the cover, and installs a click listener. That listener
 * captures the same TrackData, so the report uses whatever that object holds when the click
 * happens.
 */
package live.kuaidian.tv.ui.feed.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.binding.FeedCollectionRecommendChildBinding
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.track.CollectionTrack
import live.kuaidian.tv.tools.track.TrackData
import org.greenrobot.eventbus.EventBus

class CollectionViewHolder constructor(
        viewBinding: FeedCollectionRecommendChildBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    companion object {
        fun create(parent: ViewGroup): CollectionViewHolder =
            CollectionViewHolder(FeedCollectionRecommendChildBinding.inflate(LayoutInflater.from(parent.context), parent))
    }

    private val binding: FeedCollectionRecommendChildBinding = viewBinding

    /**
     * Pixel size requested from the icon URL builder, computed once per holder.
     */
    private val coverSize: Int = ViewUtils.dpToPx(150f)

    fun bind(collectionComposite: CollectionWriter, trackData: TrackData) {
        val collection = collectionComposite.collection
        trackData.putCollection(collectionComposite, bindingAdapterPosition)
        // The root view of the binding is itself the image view, so the cover URL is set on it
        // directly.
        binding.root.setImageURI(ImageUrls.buildIconUrl(collection.coverUuid, coverSize))
        // Set again on every bind, so a recycled holder reports and opens the collection it now
        // shows, not an earlier one.
        itemView.setOnClickListener { onItemClick(trackData, collectionComposite, it) }
    }

    private fun onItemClick(trackData: TrackData, collectionComposite: CollectionWriter, view: View) {
        CollectionTrack.reportCollection(trackData)
        val event = ShowCollectionEvent(collectionComposite)
        EventBus.getDefault().post(event)
    }

}
