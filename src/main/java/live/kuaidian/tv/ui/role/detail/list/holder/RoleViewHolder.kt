/*
 * Holds one photo cell binding and the pixel width used to request its image.
 */
package live.kuaidian.tv.ui.role.detail.list.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.RoleDetailPhotoBinding

class RoleViewHolder(val binding: RoleDetailPhotoBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup): RoleViewHolder {
            val viewBinding =
                RoleDetailPhotoBinding.inflate(LayoutInflater.from(parent.context), parent)
            return RoleViewHolder(viewBinding)
        }

    }

    /**
     * One third of the screen width, truncated. For example, a 1080-pixel screen gives 360.
     */
    val itemWidth = (App.screenWidth / 3.0f).toInt()
}
