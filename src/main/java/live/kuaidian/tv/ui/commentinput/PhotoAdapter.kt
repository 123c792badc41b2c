/*
 * Shows the picked photo Uris as a list of thumbnails and exposes them as photos. Each bound
 * holder gets the shared preview listener and a remove callback that drops its Uri from the
 * adapter's items.
 */
package live.kuaidian.tv.ui.commentinput

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.binding.CommentInputImageBinding
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class PhotoAdapter : TrackedListAdapter<Uri, RecyclerView.ViewHolder>() {
    /**
     * Created once and handed to every holder, so a tap on any delete button removes the Uri that
     * holder was bound to.
     */
    private val removeListener: (Uri) -> Unit = { removeItem(it) }
    var previewListener: ((DraweeImage) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PhotoViewHolder).bind(items[position], previewListener, removeListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CommentInputImageBinding.inflate(LayoutInflater.from(parent.context), parent)
        return PhotoViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    val photos: List<Uri>
        get() = items
}
