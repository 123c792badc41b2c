/*
 * Keeps two lists: the differ's currentList, which takes a submitted list at once, and shownList,
 * which is copied from it only when the differ reports an applied update. Item count and getItem
 * read shownList, so bindings always match what the RecyclerView was told. Tasks run on the
 * attached view's lifecycle scope, or on the differ's default scope when detached, starting at
 * once on the main thread.
 */
package li.etc.paging.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import li.etc.paging.async.AsyncListDiffer

/**
 * A list adapter whose lists are diffed off the main thread by an [AsyncListDiffer]; tasks run in
 * the view's lifecycle scope while attached. [dispatcher] is the worker dispatcher. Tasks start at
 * once on the main thread, so a list submitted there is what [currentList] reads right after.
 */
abstract class AsyncListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    protected val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : RecyclerView.Adapter<VH>() {

    protected open val itemCallback: DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        // Items equal by equals count as the same item, so they are moved or changed rather than
        // removed and added again.
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

        // Kept items are always rebound, so state held outside the items (a selection) shows.
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = false
    }

    private val differ by lazy {
        AsyncListDiffer(itemCallback, AdapterListUpdateCallback(this), Dispatchers.Main.immediate, dispatcher)
            .apply { addListener { _, _ -> shownList = currentList.toList() } }
    }

    // The list the RecyclerView was last told of: while a diff runs, currentList already reads the
    // submitted list, which a layout in between must not bind.
    private var shownList: List<T> = emptyList()

    private var lifecycleOwner: LifecycleOwner? = null

    private val currentScope: CoroutineScope
        get() = lifecycleOwner?.lifecycleScope ?: AsyncListDiffer.defaultAdapterScope

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Null when the view tree has no owner; tasks then fall back to the default scope.
        lifecycleOwner = recyclerView.findViewTreeLifecycleOwner()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cleared on detach so the old lifecycle is not kept; later tasks run on the default
        // scope.
        lifecycleOwner = null
    }

    val currentList: List<T>
        get() = differ.currentList

    final override fun getItemCount() = shownList.size

    fun getItem(position: Int): T = shownList[position]

    /**
     * Reads currentList, so it reflects a submitted list even before its diff is applied.
     */
    fun isEmpty(): Boolean = currentList.isEmpty()

    fun addListener(listener: AsyncListDiffer.UpdatedListener) {
        differ.addListener(listener)
    }

    /**
     * Dispatchers.Main.immediate runs the block without posting when already on the main thread,
     * up to its first suspension.
     */
    protected fun launchTask(block: suspend () -> Unit): Job = currentScope.launch(Dispatchers.Main.immediate) { block() }

    open fun submitList(list: List<T>): Job = launchTask { submitListSuspend(list) }

    suspend fun submitListSuspend(list: List<T>) {
        // False: the diff failed (the list was swapped without update events) or a newer submit
        // replaced this one; everything is redrawn.
        if (!differ.submitList(list, 0)) {
            notifyDataSetChanged()
        }
    }

    suspend fun notifyPositionsChanged(positions: Set<Int>, payload: Any?) {
        differ.notifyItemsChanged(positions, payload, 0)
    }
}
