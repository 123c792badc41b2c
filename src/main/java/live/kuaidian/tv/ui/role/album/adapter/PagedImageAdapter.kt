/*
 * Paged grid adapter that binds each ImageUserPair to a cell loading its image at the holder's
 * width. Taps are reported by position through itemClickListener. applyComposite records each
 * page's cursor and hasMore before handing the page to the base adapter, so callers can read the
 * paging state.
 */
package live.kuaidian.tv.ui.role.album.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.adapter.PageAdapter2
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class PagedImageAdapter : CoroutineTrackedPagerAdapter<ImageUserPair, RecyclerView.ViewHolder>() {
    var currentHasMore = false
        private set
    var currentCursor: String? = null
        private set
    /**
     * Shared multi-type config, returned unchanged by concatAdapterConfig.
     */
    private val config = PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG

    override val concatAdapterConfig: ConcatAdapter.Config
        get() = config

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates PagedImageViewHolder.
        val viewHolder = holder as PagedImageViewHolder

        val pair = getItem(position) as ImageUserPair
        viewHolder.binding.imageView.setImageURI(ImageUrls.buildUrlWithFormat(pair.image.uuid, viewHolder.imageWidth))

        viewHolder.itemView.setOnClickListener {
            // Reports the position captured when this holder was bound.
            itemClickListener?.invoke(position)
        }
    }

    override fun applyComposite(composite: PageResult<List<ImageUserPair>>, isNext: Boolean): Job {
        // Set before the super call, so they reflect the latest page, first or next, by the time
        // it is applied.
        currentCursor = composite.cursor
        currentHasMore = composite.hasMore
        return super.applyComposite(composite, isNext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PagedImageViewHolder.newInstance(parent)
    }

    var itemClickListener: ((position: Int) -> Unit)? = null
}
