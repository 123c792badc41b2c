/*
 * Shows keyword and background-color pairs, one HistoryViewHolder row each. replaceData swaps the
 * contents, then dispatches a DiffUtil result that must describe the change from the old list to
 * the new one. Taps on a row's text or image pass its keyword to the click or remove listener.
 */
package live.kuaidian.tv.ui.search.history

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for search history keywords, each shown with its own background color.
 */
class SearchHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Pair<String, Int>>()

    override fun getItemCount(): Int = items.size

    /**
     * Returns the backing list itself, not a copy, so it changes on later replaceData calls.
     */
    fun getList(): List<Pair<String, Int>> {
        return items
    }

    @Synchronized
    fun replaceData(data: List<Pair<String, Int>>, diffResult: DiffUtil.DiffResult) {
        items.clear()
        if (data.isNotEmpty()) {
            items.addAll(data)
        }
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HistoryViewHolder.create(parent)
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        vh as HistoryViewHolder
        val (keyword, bgColor) = items[position]
        vh.bindTo(keyword)
        vh.itemView.setBackgroundColor(bgColor)

        // Handlers are set again on every bind, so a recycled row reports the keyword it now
        // shows.
        vh.textView.setOnClickListener {
            dispatchClick(keyword, it)
        }
        vh.imageView.setOnClickListener {
            dispatchRemove(keyword, it)
        }
    }

    private fun dispatchClick(keyword: String, item: View) {
        onClickHistoryListener?.invoke(keyword)
    }

    private fun dispatchRemove(keyword: String, item: View) {
        onRemoveHistoryListener?.invoke(keyword)
    }

    var onClickHistoryListener: ((keyword: String) -> Unit)? = null

    var onRemoveHistoryListener: ((keyword: String) -> Unit)? = null


}
