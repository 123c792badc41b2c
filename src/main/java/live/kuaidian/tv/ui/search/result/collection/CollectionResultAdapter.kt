/*
 * Fills a paging list of search-result collections. Each row gets an ItemSearchCollectionBinding
 * wrapped in a CollectionViewHolder. onBindViewHolder writes the cover, title, count subtitle and
 * author line from the CollectionWriter's collection and user. It then hands the row to the holder
 * for the subscript chips, and finally for tracking and clicks.
 */
package live.kuaidian.tv.ui.search.result.collection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ItemSearchCollectionBinding
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class CollectionResultAdapter
    : CoroutineTrackedPagerAdapter<CollectionWriter, RecyclerView.ViewHolder>() {

    override val concatAdapterConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT

    // Template track data for every row: each bind passes on the result of copyTrackData and never
    // this field itself.
    override var trackData = TrackData("\u641c\u7d22\u9875_\u641c\u7d22\u7ed3\u679c")
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemSearchCollectionBinding.inflate(LayoutInflater.from(parent.context), parent)
        return CollectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns CollectionViewHolder, so this cast holds for every
        // row.
        holder as CollectionViewHolder
        val item: CollectionWriter = getItem(position) as CollectionWriter
        // This per-row value is what bindComposite later hands to putCollection together with the
        // row position.
        val trackData = this.trackData.copyTrackData()


        item.collection.run {
            // The image URL is built from coverUuid at the holder's coverSize, which is 75dp
            // converted to pixels.
            holder.viewBinding.cover.setImageURI(
                    ApiUrls.ImageUrls.buildIconUrl(
                            coverUuid,
                            holder.coverSize))
            holder.viewBinding.title.text = name
            // Ongoing collections show releasedStoryCount and finished ones show totalStoryCount,
            // each in its own format string.
            holder.viewBinding.subtitle.text = if (item.collection.toBeContinued) {
                App.context.getString(R.string.collection_released_count_format, releasedStoryCount)
            } else {
                App.context.getString(R.string.collection_total_count_format, totalStoryCount)
            }


            // The prefix keeps the view's default color and only the user name is tinted
            // v1_text_60.
            holder.viewBinding.authorText.text = buildSpannedString {
                append(App.context.getString(R.string.collection_author_prefix))
                color(ContextCompat.getColor(App.context, R.color.v1_text_60)) {
                    append(item.user.name)
                }
            }

            // Inside run, this is item.collection, so its play and like counts feed the chips.
            holder.bindSubscripts(this)
        }

        holder.bindComposite(item, trackData)
    }

}
