/*
 * Wraps the inflated discussion-section binding as a RecyclerView row and exposes it publicly, so
 * the adapter fills the views itself; create inflates it against the parent.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CollectionDetailDiscussSectionBinding

class ItemViewHolder(val viewBinding: CollectionDetailDiscussSectionBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {

    companion object {
        fun create(parent: ViewGroup): ItemViewHolder {
            return ItemViewHolder(CollectionDetailDiscussSectionBinding.inflate(LayoutInflater.from(parent.context), parent))
        }
    }
}
