package li.etc.mediapicker.model

import java.util.LinkedList

/**
 * maxCount is stored but is not checked here.
 */
class Selection(val maxCount: Int) {
    private val items = LinkedList<Item>()

    /**
     * This exposes the backing list itself, not a copy.
     */
    val data: List<Item>
        get() = items

    fun contains(item: Item): Boolean = items.contains(item)

}
