/*
 * Interleaves header rows with staff rows: setItems walks the entries in order and records a
 * header wherever the label changes, keyed by its adapter position. View type 2 marks those header
 * positions and type 1 covers everything else. Staff binding subtracts the headers placed before a
 * position to find its entry. getItemCount adds the header count to the entry count, so setItems
 * must run before binding.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.ui.collectiondetail.detail.viewholder.PlaceholderViewHolder
import live.kuaidian.tv.ui.collectiondetail.detail.viewholder.StaffViewHolder
import live.kuaidian.tv.view.recyclerview.adapter.TrackedListAdapter

open class SectionedAdapter :
    TrackedListAdapter<CollectionStaffEntry, RecyclerView.ViewHolder>() {

    var itemClickListener: ((CollectionStaffEntry) -> Unit)? = null

    /**
     * 记录section的 Title 对应的位置
     */
    private val sectionStartPositions = mutableMapOf<Int, String>()

    private var lastSectionTitle: String? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> StaffViewHolder.inflate(parent)
            2 -> PlaceholderViewHolder.inflate(parent)
            else -> StaffViewHolder.inflate(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            1 -> {
                val viewHolder = holder as StaffViewHolder
                val items = items
                var offset = 0
                // Counts the headers before this position; for labels A,A,B the headers sit at 0
                // and 3, so position 4 gets offset 2 and binds entry 2.
                sectionStartPositions.keys.forEach { sectionStartPosition ->
                    if (position > sectionStartPosition) {
                        offset++
                    } else {
                        // Returning from the lambda skips only this key, so later keys are still
                        // checked.
                        return@forEach
                    }
                }
                viewHolder.bind(items[position - offset], itemClickListener)
            }

            2 -> {
                val viewHolder = holder as PlaceholderViewHolder
                val entry = sectionStartPositions[position].orEmpty()
                viewHolder.viewBinding.root.text = entry
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size + sectionStartPositions.size
    }

    final override fun setItems(items: Collection<CollectionStaffEntry>?) {
        sectionStartPositions.clear()
        lastSectionTitle = null
        items?.takeIf { it.isNotEmpty() }?.forEachIndexed { index, staff ->
            /**
             * 记录section title 的位置
             */
            lastSectionTitle.let {
                // Each header already recorded pushes this entry's row down by one.
                val section = index + sectionStartPositions.size
                val title = staff.label
                // A header is added when the previous label is null or empty, or differs from this
                // entry's label.
                if (it.isNullOrEmpty()) {
                    lastSectionTitle = title
                    sectionStartPositions[section] = title
                } else if (lastSectionTitle != title) {
                    lastSectionTitle = title
                    sectionStartPositions[section] = title
                }
            }
        }
        super.setItems(items)
    }

    override fun getItemViewType(position: Int): Int {
        if (sectionStartPositions.containsKey(position)) {
            return 2
        }
        return 1
    }

    companion object

}
