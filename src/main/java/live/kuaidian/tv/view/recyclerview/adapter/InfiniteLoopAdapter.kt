/*
 * Backs a looping list: two or more real items get one extra display position at each end, and two
 * helpers map between display and real positions.
 */
package live.kuaidian.tv.view.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class InfiniteLoopAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    protected val items: MutableList<T> = ArrayList()

    fun getRealListSize() = items.size

    // Two extra positions let the list wrap around at both ends
    override fun getItemCount(): Int {
        val size = items.size
        return if (size > 1) size + 2 else size
    }

    /**
     * With three items, display positions 0 to 4 map to 0, 1, 2, 0, 1; a list of one or no items
     * always maps to 0.
     */
    fun getRealPosition(displayPosition: Int): Int {
        val realItemCount = getRealListSize()
        return when {
            realItemCount <= 1 -> 0
            else -> displayPosition % realItemCount
        }
    }

    /**
     * The input is reduced modulo the size first, and real 0 then goes to the slot equal to the
     * size, so with three items 0 becomes 3.
     */
    fun getDisplayPosition(realPosition: Int): Int {
        val pos = getRealPosition(realPosition)
        return when (pos) {
            0 -> if (getRealListSize() > 1) getRealListSize() else 0
            else -> pos
        }
    }

    /**
     * Replaces the whole list under the lock and redraws it all; null or empty data leaves the
     * list empty.
     */
    @Synchronized
    fun setItems(
        data: Collection<T>?
    ) {
        items.clear()
        if (data?.isNotEmpty() == true) {
            items.addAll(data)
        }
        notifyDataSetChanged()
    }

}
