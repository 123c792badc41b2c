/*
 * Lists collections in fixed-width cells, three per row width, filling cover, name, description
 * and a story count before handing the writer and track data to the holder.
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
import live.kuaidian.tv.ui.feed.holder.SizedCollectionHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class CollectionAdapter : TrackedListAdapter<CollectionWriter, RecyclerView.ViewHolder>() {
    /**
     * Computed once per adapter: screen width minus five spacings, split three ways with integer
     * division; 1080 px and 42 px spacing give (1080 − 210) / 3 = 290 px.
     */
    private val itemWidth: Int = run {
        val margin = App.screenWidth -
                ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) * 5
        margin / 3
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SizedCollectionHolder.create(parent, itemWidth)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SizedCollectionHolder
        val writer = items[position]
        // Track data is derived from the adapter's trackData on every bind and passed to the
        // holder with the writer.
        val trackData = trackData.copyTrackData()
        val collection = writer.collection
        holder.viewBinding.imageView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(
                collection.coverUuid,
                holder.itemWidth
            )
        )
        holder.viewBinding.title.text = collection.name ?: ""
        holder.viewBinding.descView.text = collection.desc ?: ""

        // Ongoing collections show how many stories are released so far; finished ones show the
        // total count.
        holder.viewBinding.countView.text = if (collection.toBeContinued) {
            App.context.getString(
                R.string.collection_released_count_format,
                collection.releasedStoryCount
            )
        } else {
            App.context.getString(R.string.collection_total_count_format, collection.totalStoryCount)
        }

        holder.bindCollection(writer, trackData)
    }
}
