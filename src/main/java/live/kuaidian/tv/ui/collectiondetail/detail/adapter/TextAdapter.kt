/*
 * Shows each string as a single text row, using the footer holder for every view type.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.ui.collectiondetail.detail.viewholder.FooterViewHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class TextAdapter : TrackedListAdapter<String, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FooterViewHolder.inflate(parent)
    }

    /**
     * Each string is written as is into the root text view of the footer layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = items[position]
        val footerViewHolder = holder as FooterViewHolder
        footerViewHolder.viewBinding.root.text = text
    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

}
