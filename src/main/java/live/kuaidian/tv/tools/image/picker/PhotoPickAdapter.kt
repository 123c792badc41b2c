/*
 * Keeps the list of upload tasks shown as photo tiles and, through createConcatAdapter, pairs it
 * with an AddButtonAdapter whose visibility follows the list size against the configured maximum.
 * Items are added and removed by building a new list and submitting it, so changes go through the
 * diff keyed on taskId. Progress updates use notifyTaskChanged instead. removeListener is read at
 * bind time, and addListener when the concat adapter is built, so both should be assigned before
 * then.
 */
package live.kuaidian.tv.tools.image.picker

import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import li.etc.paging.common.AsyncListAdapter
import live.kuaidian.tv.tools.upload.UploadTask

class PhotoPickAdapter(private val config: PickerConfig) : AsyncListAdapter<UploadTask, PhotoViewHolder>() {

    var removeListener: ((UploadTask?) -> Unit)? = null
    var addListener: (() -> Unit)? = null

    private val maxItemCount = config.getMaxItemCount()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder.create(viewGroup, config)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(getItem(position), removeListener)
    }

    override val itemCallback: DiffUtil.ItemCallback<UploadTask>
        get() = object : DiffUtil.ItemCallback<UploadTask>() {
            override fun areItemsTheSame(oldItem: UploadTask, newItem: UploadTask): Boolean {
                return oldItem.taskId == newItem.taskId
            }

            override fun areContentsTheSame(oldItem: UploadTask, newItem: UploadTask): Boolean {
                // Returning false makes every task that keeps its taskId count as changed, so each
                // submitted list rebinds all remaining tiles and they pick up their current upload
                // state.
                return false
            }
        }

    fun addItems(imageList: List<UploadTask>): Job {
        // New tasks are appended after the existing ones, with no check against duplicates or the
        // maximum count.
        val items = currentList.toMutableList().also {
            it.addAll(imageList)
        }
        return submitList(items)
    }

    fun removeItem(item: UploadTask?) = launchTask {
        item ?: return@launchTask

        // Finds the first tile with the same taskId on the adapter's dispatcher; a null item or an
        // unknown taskId leaves the list untouched.
        withContext(dispatcher) {
            currentList.indexOfFirst {
                it.taskId == item.taskId
            }.takeIf {
                it >= 0
            }?.let {
                setOf(it)
            }
        }?.let {
            submitListSuspend(currentList.filterIndexed { index, _ -> index !in it })
        }
    }

    /**
     * Redraws the tile of the task with the same taskId, e.g. when its upload progresses or ends.
     */
    fun notifyTaskChanged(task: UploadTask) {
        val index = currentList.indexOfFirst { it.taskId == task.taskId }
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * Slots left before the maximum: with 9 allowed and 4 tasks it is 9 - 4 = 5.
     */
    val restCount: Int
        get() = maxItemCount - currentList.size

    val allowPickPhoto: Boolean
        get() = currentList.size < maxItemCount

    private val shouldShowPickPhotoView: Boolean
        get() = config.getShowPickPhotoView() && allowPickPhoto || currentList.isNotEmpty() && allowPickPhoto

    fun createConcatAdapter(): ConcatAdapter {
        // addListener is read once here, so it must be set before this call; assigning it later
        // does not reach the button.
        val addButtonAdapter = AddButtonAdapter(addListener)

        // Refresh the add button whenever the item count changes
        addListener { oldSize, newSize ->
            if (oldSize != newSize) {
                addButtonAdapter.apply {
                    showMore = this@PhotoPickAdapter.shouldShowPickPhotoView
                }
            }
        }
        addButtonAdapter.showMore = shouldShowPickPhotoView

        return ConcatAdapter(
            this, addButtonAdapter
        )
    }

}
