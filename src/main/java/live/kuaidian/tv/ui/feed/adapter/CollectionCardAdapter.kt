/*
 * Shows collections as cards whose cover is requested at a fixed 100 dp width, with name and story
 * count filled here and the rest left to CollectionHolder.bind with per-bind track data.
 */
package live.kuaidian.tv.ui.feed.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.ui.feed.holder.CollectionHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class CollectionCardAdapter : TrackedListAdapter<CollectionWriter, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CollectionHolder
        val writer = items[position]
        val trackData = trackData.copyTrackData()
        val collection = writer.collection
        // Unlike CollectionAdapter, the image width does not depend on screen size.
        holder.viewBinding.imageView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(
                collection.coverUuid,
                ViewUtils.dpToPx(100f)
            )
        )
        holder.viewBinding.title.text = collection.name ?: ""
        // Ongoing collections show the released count, finished ones the total story count.
        holder.viewBinding.countView.text = if (collection.toBeContinued) {
            App.context.getString(
                R.string.collection_released_count_format,
                collection.releasedStoryCount
            )
        } else {
            App.context.getString(R.string.collection_total_count_format, collection.totalStoryCount)
        }

        holder.bind(writer, trackData)
    }

}
