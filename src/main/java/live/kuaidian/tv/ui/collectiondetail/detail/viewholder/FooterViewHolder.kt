package live.kuaidian.tv.ui.collectiondetail.detail.viewholder

import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CollectionDetailTagBinding

/**
 * Holds a tag binding with no bind step of its own; callers fill the views directly.
 */
class FooterViewHolder constructor(val viewBinding: CollectionDetailTagBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
    }
}
