/*
 * Adapter that binds each ImageUserPair to two image requests built from the same uuid. One is a
 * preview at a third of the screen width and one is at full screen width. Any tap calls a listener
 * that takes no position. itemAt lets callers read the pair at a given position.
 */
package live.kuaidian.tv.ui.role.album.adapter

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.request.ImageRequest
import live.kuaidian.tv.App
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

class ThumbnailAdapter : CoroutineTrackedPagerAdapter<ImageUserPair, RecyclerView.ViewHolder>() {
    /**
     * Default concat config, unlike the shared multi-type config used by PagedImageAdapter.
     */
    private val config = ConcatAdapter.Config.DEFAULT

    override val concatAdapterConfig: ConcatAdapter.Config
        get() = config

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ThumbnailViewHolder.
        val viewHolder = holder as ThumbnailViewHolder

        val pair = getItem(position) as ImageUserPair
        val previewRequest = Uri.parse(ImageUrls.buildUrlWithFormat(pair.image.uuid, (App.screenWidth / 3f).toInt()))
        val decodeRequest = Uri.parse(ImageUrls.buildUrlWithFormat(pair.image.uuid, (App.screenWidth)))
        // The full-width request is passed first and the one-third preview second.
        viewHolder.binding.root.setImage(ImageRequest.fromUri(decodeRequest), ImageRequest.fromUri(previewRequest))

        viewHolder.itemView.setOnClickListener {
            itemClickListener?.invoke()
        }
    }

    fun itemAt(position: Int): ImageUserPair? {
        // The nullable cast turns a null item into null instead of a cast failure.
        return getItem(position) as ImageUserPair?
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThumbnailViewHolder.newInstance(parent)
    }

    var itemClickListener: (() -> Unit)? = null
}
