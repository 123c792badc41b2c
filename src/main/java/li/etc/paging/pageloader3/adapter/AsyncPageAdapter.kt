/*
 * Feeds page results to a RecyclerView through an AsyncListDiffer, which diffs lists on
 * workerDispatcher and reports the changes to this adapter through AdapterListUpdateCallback. Item
 * count and item lookup both read the differ's current list. Each list change runs as a coroutine
 * started by launchTask. That coroutine runs in the view tree's lifecycle scope while attached, or
 * in a shared default scope otherwise. Requests queued before one starts are dropped in favour of
 * the newest.
 */
package li.etc.paging.pageloader3.adapter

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
import kotlinx.coroutines.withContext
import li.etc.paging.async.AsyncListDiffer
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.LoadState
import java.util.concurrent.atomic.AtomicInteger

/**
 * @param T the type of the item which differ use to find difference
 */
abstract class AsyncPageAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    protected open val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    protected open val workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : PageAdapter2<T, VH>() {

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Lazy, so the overridable createDiffCallback is called on first use rather than during
     * construction.
     */
    val asyncPageDiffer by lazy {
        AsyncListDiffer(
            createDiffCallback(),
            AdapterListUpdateCallback(this),
            mainDispatcher,
            workerDispatcher
        )
    }

    internal val currentScope: CoroutineScope
        get() = lifecycleOwner?.lifecycleScope ?: AsyncListDiffer.defaultAdapterScope

    /**
     * Items match by equals. Contents are never reported as the same, so every matched item gets a
     * change notification and is rebound.
     */
    protected open fun createDiffCallback() = object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = false
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The owner can be null when the view tree has none, and currentScope then falls back to
        // the default scope.
        lifecycleOwner = recyclerView.findViewTreeLifecycleOwner()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        lifecycleOwner = null
    }

    val currentListCopy
        get() = asyncPageDiffer.currentList.toMutableList()

    final override fun getItemCount() = asyncPageDiffer.itemCount

    protected fun getItem(index: Int): T = asyncPageDiffer.getItem(index)

    fun addListener(listener: AsyncListDiffer.UpdatedListener) {
        asyncPageDiffer.addListener(listener)
    }

    fun removeListener(listener: AsyncListDiffer.UpdatedListener) {
        asyncPageDiffer.listeners.remove(listener)
    }


    /**
     * While the differ is inside a submit, the superclass notification is skipped, and only the
     * differ's own update callback reports changes.
     */
    final override fun onItemChanged(position: Int) {
        if (!asyncPageDiffer.inSubmit) {
            super.onItemChanged(position)
        }
    }

    private var requestCounter = AtomicInteger(0)

    // Only the most recently launched task runs its block
    protected fun launchTask(block: suspend () -> Unit): Job {
        val counter = requestCounter.incrementAndGet()
        // The counter is compared when the coroutine starts, not when it is launched. If calls A
        // and B are made before dispatch, they get 1 and 2, so A sees 2 and skips its block. A
        // block that has already started is not stopped.
        return currentScope.launch {
            if (counter == requestCounter.get()) block()
        }
    }

    override fun applyComposite(composite: PageResult<List<T>>, replace: Boolean): Job {
        // The load state is set at once, before the diff runs.
        setLoadState(if (composite.loading) LoadState.LoadingState else LoadState.NotLoading)
        return launchTask {
            if (replace) {
                asyncPageDiffer.replaceList(composite.data)
            } else {
                asyncPageDiffer.appendList(composite.data)
            }
        }
    }

    /**
     * Clear all items
     */
    fun clearAll() = launchTask {
        // Skipping an empty list avoids a needless submit.
        if (!isEmpty()) {
            asyncPageDiffer.replaceList(emptyList())
        }
    }

    /**
     * @param positions the position set of intent items
     */
    fun notifyPositionsChanged(positions: Set<Int>, payload: Any? = null) = launchTask {
        asyncPageDiffer.notifyItemsChanged(positions, payload, 0)
    }

    /**
     * @param value the item need to remove from list
     */
    fun removeItem(value: T) = launchTask {
        // The copy is made and edited on workerDispatcher. remove drops only the first equal item,
        // and an absent value leaves the list unchanged.
        val list = withContext(workerDispatcher) {
            currentListCopy.also { it.remove(value) }
        }
        submitListAt(list)
    }

    suspend fun submitListAt(list: List<T>, offset: Int = 0) {
        // A false result from submitList falls back to a full refresh.
        if (!asyncPageDiffer.submitList(list, 0)) {
            notifyDataSetChanged()
        }
    }

}
