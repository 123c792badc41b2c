/*
 * Role row that loads its icon at 50 dp in pixels and marks selection by setting the root view's
 * selected flag.
 */
package live.kuaidian.tv.ui.collectiondetail.component.adapter

import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.binding.ItemStoryPlayRoleBinding

class RoleViewHolder(val binding: ItemStoryPlayRoleBinding) : RecyclerView.ViewHolder(binding.root) {
    val avatarSize: Int = ViewUtils.dpToPx(50f)

    fun setSelectedState(isSelected: Boolean) {
        binding.root.isSelected = isSelected
    }

    companion object
}
