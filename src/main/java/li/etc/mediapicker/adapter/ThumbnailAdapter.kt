/*
 * Pages media items into preview rows. Each row gets the item's full image request plus an
 * optional resized thumbnail request. Taps on any row go to one shared click listener. When
 * combined in a ConcatAdapter, the adapter supplies the default config.
 */
package li.etc.mediapicker.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import li.etc.mediapicker.model.Item
import li.etc.paging.pageloader3.adapter.AsyncPageAdapter
import li.etc.widget.largedraweeview.DraweeImage

internal class ThumbnailAdapter(private val thumbSize: Int) : AsyncPageAdapter<Item, PreviewViewHolder>() {

    init {
        prefetchDistance = 6
    }

    private val concatConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT

    override val concatAdapterConfig: ConcatAdapter.Config
        get() = concatConfig

    var clickListener: View.OnClickListener? = null

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val item = getItem(position)
        val image = DraweeImage.Builder()
            .setUri(item.uri)
            .build()
        // A non-positive thumbSize sends no thumbnail request; otherwise the thumbnail is decoded
        // as a thumbSize square.
        val request = if (thumbSize <= 0) null else {
            ImageRequestBuilder.newBuilderWithSource(image.uri)
                .setResizeOptions(ResizeOptions(thumbSize, thumbSize))
                .build()
        }
        holder.viewBinding.root.setImage(ImageRequest.fromUri(image.uri), request)
        holder.itemView.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        return PreviewViewHolder.createViewHolder(parent)
    }

    fun getItemAt(position: Int): Item? {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        return if (position in 0 until itemCount) getItem(position) else null
    }

    /**
     * Returns the item's index in the current paged list, or -1 when the item is absent.
     */
    fun getRequestCounter(item: Item) = asyncPageDiffer.currentList.indexOf(item)
}
