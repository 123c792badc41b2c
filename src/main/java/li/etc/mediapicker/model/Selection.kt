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

    /**
     * Appends the item unless it is already in; true when it was added.
     */
    fun addItem(item: Item): Boolean = if (items.contains(item)) false else items.add(item)

    // True when the item was in and is now removed.
    fun removeItem(item: Item): Boolean = items.remove(item)

    /**
     * Removes a selected item or adds an unselected one; true when it was selected (now removed).
     */
    fun toggle(item: Item): Boolean = removeItem(item).also { removed -> if (!removed) addItem(item) }

}
