/*
 * Inflates a single search-history row and keeps its text and image views, which the adapter fills
 * through bindTo and wires to click handlers.
 */
package live.kuaidian.tv.ui.search.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import live.kuaidian.tv.R

internal class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val textView: TextView = itemView.findViewById<TextView>(R.id.text_view)!!

    val imageView: android.view.View = itemView.findViewById<View>(R.id.image_view)!!

    inline fun bindTo(title: String) {
        textView.text = title
    }

    companion object {
        /**
         * Passes attachToRoot false so RecyclerView, not the inflater, attaches the row.
         */
        fun create(viewGroup: ViewGroup) = HistoryViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_search_history, viewGroup, false)
        )
    }
}
