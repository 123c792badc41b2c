/*
 * Shows a list of collection UUIDs as numbered series buttons and marks the one equal to
 * currentCollectionUuid as selected. Setting currentCollectionUuid rebinds the rows so the
 * selection moves. Tapping a row passes its UUID to collectionClickListener unless it is already
 * the current one.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

class CollectionSeriesAdapter :
    TrackedListAdapter<String, RecyclerView.ViewHolder>() {

    var collectionClickListener: ((String) -> Unit)? = null

    /**
     * Changing this redraws all rows only when items exist, since isSelected is updated only
     * during binding.
     */
    var currentCollectionUuid: String? = null
        @Synchronized
        set(value) {
            field = value
            if (items.isNotEmpty()) {
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_collection_series, parent, false)
        return SeriesViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val collectionUuid = items[position]
        val current = collectionUuid == currentCollectionUuid
        val seriesHolder = holder as SeriesViewHolder
        val textView = seriesHolder.itemView as TextView
        textView.text =
            App.context.getString(R.string.collection_series_format, position + 1)
        textView.isSelected = current

        holder.itemView.setOnClickListener {
            // The position is read at click time, so a row moved since binding reports its current
            // item; an unbound holder gives -1, getOrNull returns null and the click is ignored.
            val currentUuid = items.getOrNull(seriesHolder.adapterPosition) ?: return@setOnClickListener
            if (currentUuid == currentCollectionUuid) {
                return@setOnClickListener
            }
            collectionClickListener?.invoke(currentUuid)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
