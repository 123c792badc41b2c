/*
 * A RecyclerView holder around a CollectionDetailTagBinding, built through inflate, which inflates
 * the layout against the given parent.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.CollectionDetailTagBinding

class FooterViewHolder constructor(val viewBinding: CollectionDetailTagBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
        fun inflate(parent: ViewGroup): FooterViewHolder {
            return FooterViewHolder(CollectionDetailTagBinding.inflate(LayoutInflater.from(parent.context), parent))
        }
    }
}
