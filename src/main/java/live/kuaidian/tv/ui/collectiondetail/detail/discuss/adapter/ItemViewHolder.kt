package live.kuaidian.tv.ui.collectiondetail.detail.discuss.adapter

import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CollectionDetailDiscussSectionBinding

/**
 * Exposes viewBinding publicly so the adapter can fill the section directly.
 */
class ItemViewHolder(val viewBinding: CollectionDetailDiscussSectionBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {

    companion object {
    }
}
