/*
 * A RecyclerView holder around a CollectionStaffSectionBinding, created through inflate from the
 * parent's context with no data binding of its own.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CollectionStaffSectionBinding

class PlaceholderViewHolder constructor(val viewBinding: CollectionStaffSectionBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
        fun inflate(parent: ViewGroup): PlaceholderViewHolder {
            return PlaceholderViewHolder(CollectionStaffSectionBinding.inflate(LayoutInflater.from(parent.context), parent))
        }
    }
}
