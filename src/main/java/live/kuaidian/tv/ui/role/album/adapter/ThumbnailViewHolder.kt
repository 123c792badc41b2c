/*
 * Holder wrapping a RoleAlbumPreviewBinding, whose root view ThumbnailAdapter gives the two image
 * requests. newInstance inflates the binding against the parent group.
 */
package live.kuaidian.tv.ui.role.album.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.RoleAlbumPreviewBinding

class ThumbnailViewHolder internal constructor(
        internal val binding: RoleAlbumPreviewBinding
) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        internal fun newInstance(parent: ViewGroup): ThumbnailViewHolder {
            val viewBinding = RoleAlbumPreviewBinding.inflate(LayoutInflater.from(parent.context), parent)
            return ThumbnailViewHolder(viewBinding)
        }
    }
}
