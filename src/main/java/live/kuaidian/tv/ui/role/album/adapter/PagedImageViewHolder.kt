/*
 * Grid cell holder wrapping a RoleAlbumBinding and the image width its adapter requests.
 */
package live.kuaidian.tv.ui.role.album.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.RoleAlbumBinding

class PagedImageViewHolder internal constructor(internal val binding: RoleAlbumBinding)
    : RecyclerView.ViewHolder(binding.root) {

    companion object {
        internal fun newInstance(parent: ViewGroup): PagedImageViewHolder {
            val viewBinding = RoleAlbumBinding.inflate(LayoutInflater.from(parent.context), parent)
            return PagedImageViewHolder(viewBinding)
        }
    }

    /**
     * One third of the screen width, for example 1080 gives 360, passed as the requested image
     * size.
     */
    internal val imageWidth: Int = (App.screenWidth / 3f).toInt()
}
