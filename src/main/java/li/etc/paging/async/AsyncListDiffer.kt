/*
 * Keeps a list in step with a RecyclerView-style ListUpdateCallback, turning inserts, appends,
 * replacements and whole-list submissions into ranged update events. Every mutation goes through
 * one SingleRunner, so only one change runs at a time and a newer or higher-priority change
 * cancels the running one. Changes run on the main dispatcher, and submitList computes its
 * DiffUtil result on the worker dispatcher. While a diff is pending, the submitted list is exposed
 * in place of the backing list. After each change, every UpdatedListener gets the previous and new
 * sizes.
 */
package li.etc.paging.async

import androidx.recyclerview.widget.BatchingListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

@Suppress("UNUSED", "LogNotTimber")
class AsyncListDiffer<T : Any>(
	private val itemCallback: DiffUtil.ItemCallback<T>,
	private val updateCallback: ListUpdateCallback,
	private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
	private val workerDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
	/**
	 * Returns the list being submitted while a diff is pending, otherwise the backing list, so
	 * readers see the target contents during the diff.
	 */
	val currentList: List<T>
		get() {
			return submittedList ?: mutableList
		}

	val itemCount: Int
		get() = currentList.size

	/**
	 * True between the start of submitBody and its completion; the other mutators clear
	 * submittedList first.
	 */
	val inSubmit: Boolean
		get() = submittedList != null

	fun getItem(index: Int) = currentList[index]

	private var submittedList: List<T>? = null
	private val mutableList: MutableList<T> = Collections.synchronizedList(mutableListOf<T>())
	private val runner = SingleRunner()
	val listeners: MutableList<UpdatedListener> = Collections.synchronizedList(mutableListOf<UpdatedListener>())

	fun addListener(listener: UpdatedListener) {
		listeners.add(listener)
	}

	/**
	 * Appends when index is null or past the end. For example, with size 4 and index 9 the item is
	 * added at 4 and onInserted(4, 1) is sent.
	 */
	suspend fun insert(item: T, index: Int? = null, priority: Int = 0) {
		runner.run(priority) {
			withContext(mainDispatcher) {
				submittedList = null

				val oldSize = mutableList.size
				var listener: (ListUpdateCallback.() -> Unit)? = null

				when {
					index == null || index >= oldSize -> {
						mutableList.add(item)
						listener = { onInserted(oldSize, 1) }
					}
					else -> {
						mutableList.add(index, item)
						listener = { onInserted(index, 1) }
					}
				}

				listener?.let { updateCallback.it() }
				listeners.forEach { it.onListChanged(oldSize, oldSize + 1) }
			}
		}
	}

	/**
	 * Skips indices outside 0 until size. With size 3 and indices {1, 5}, only onChanged(1, 1,
	 * payload) is sent. Listeners still get (size, size).
	 */
	suspend fun notifyItemsChanged(indices: Set<Int>, payload: Any?, priority: Int) {
		runner.run(priority) {
			withContext(mainDispatcher) {
				val size = itemCount

				indices.forEach {
					if (it < 0 || it >= size) return@forEach
					updateCallback.onChanged(it, 1, payload)
				}

				listeners.forEach { it.onListChanged(size, size) }
			}
		}
	}

	/**
	 * Returns false when the runner skips the block, because result keeps its initial value. It
	 * also returns false when the diff computation fails.
	 */
	suspend fun submitList(newList: List<T>, priority: Int): Boolean {
		var result = false

		runner.run(priority) {
			result = withContext(mainDispatcher) {
				submitBody(newList)
			}
		}

		return result
	}

	/**
	 * The cases are checked in order, so an empty new list wins even when the old list is also
	 * empty; that case sends onRemoved(0, 0).
	 */
	private suspend fun submitBody(newList: List<T>): Boolean {
		val oldSize = mutableList.size
		val newSize = newList.size

		submittedList = newList

		when {
			newSize == 0 -> {
				mutableList.clear()
				submittedList = null
				updateCallback.onRemoved(0, oldSize)
				listeners.forEach { it.onListChanged(oldSize, newSize) }
				return true
			}
			oldSize == 0 -> {
				mutableList.addAll(newList)
				submittedList = null
				updateCallback.onInserted(0, newSize)
				listeners.forEach { it.onListChanged(oldSize, newSize) }
				return true
			}
			// Equal lists of equal size skip DiffUtil and mark every row changed with a null
			// payload.
			oldSize == newSize && mutableList == newList -> {
				submittedList = null
				updateCallback.onChanged(0, newSize, null)
				listeners.forEach { it.onListChanged(oldSize, newSize) }
				return true
			}
			else -> {
				val result = try {
					// DiffUtil runs off the main dispatcher, then the result is applied back on
					// the main dispatcher.
					withContext(workerDispatcher) { computeDiff(mutableList, newList, itemCallback) }
				} catch (e: CancellationException) {
					// Rethrown so a runner replacement still cancels this submission instead of
					// falling into the fallback.
					throw e
				} catch (e: Exception) {
					null
				}


				when (result) {
					// On a failed diff, the contents are copied over directly. Only the
					// UpdatedListeners are told; updateCallback gets no event here.
					null -> {
						mutableList.clear()
						mutableList.addAll(newList)
						submittedList = null
						listeners.forEach { it.onListChanged(oldSize, newSize) }
						return false
					}
					else -> {
						applyDiff(mutableList, updateCallback, newList, result)
						submittedList = null
						listeners.forEach { it.onListChanged(oldSize, newSize) }
						return true
					}
				}
			}
		}
	}

	/**
	 * Uses priority 0, so a running block of higher priority makes this append be skipped.
	 */
	suspend fun appendList(list: List<T>) {
		runner.run(0) {
			withContext(mainDispatcher) {
				submittedList = null

				val oldSize = mutableList.size
				val size = list.size


				if (list.isNotEmpty()) {
					mutableList.addAll(list)
					updateCallback.onInserted(oldSize, size)
				}

				listeners.forEach { it.onListChanged(oldSize, oldSize + size) }
			}
		}
	}

	/**
	 * Without diffing, this sends a size adjustment plus a change over the overlapping range. With
	 * old 5 and new 3, it sends onRemoved(3, 2) and then onChanged(0, 3). With old 3 and new 5, it
	 * sends onInserted(3, 2) and then onChanged(0, 3).
	 */
	suspend fun replaceList(list: List<T>) {
		runner.run(0) {
			val oldSize = mutableList.size
			val newSize = list.size
			val diff = (newSize - oldSize)

			when {
				(oldSize == 0 && newSize == 0) -> {
					submittedList = null
					listeners.forEach { it.onListChanged(oldSize, newSize) }
					return@run
				}
				else -> {
					submittedList = null
					mutableList.clear()
					mutableList.addAll(list)

					when {
						diff == 0 -> updateCallback.onChanged(0, newSize, null)
						diff < 0 -> {
							// The batching wrapper merges adjacent events of the same kind and
							// flushes them at dispatchLastEvent.
							val batching = BatchingListUpdateCallback(updateCallback)
							batching.onRemoved(newSize, abs(diff))
							batching.onChanged(0, newSize, null)
							batching.dispatchLastEvent()
						}
						diff > 0 -> {
							val batching = BatchingListUpdateCallback(updateCallback)
							batching.onInserted(oldSize, abs(diff))
							batching.onChanged(0, oldSize, null)
							batching.dispatchLastEvent()
						}
					}

					listeners.forEach { it.onListChanged(oldSize, newSize) }
				}
			}
		}
	}

	/**
	 * Builds the diff with move detection on. Positions outside either list count as the same only
	 * when both are missing.
	 */
	private fun computeDiff(oldList: List<T>, newList: List<T>, callback: DiffUtil.ItemCallback<T>): DiffUtil.DiffResult {
		val oldSize = oldList.size
		val newSize = newList.size

		return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
			override fun getOldListSize() = oldSize
			override fun getNewListSize() = newSize

			override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
				val oldItem = oldList.getOrNull(oldItemPosition)
				val newItem = newList.getOrNull(newItemPosition)

				return when {
					oldItem != null && newItem != null -> {
						return callback.areItemsTheSame(oldItem, newItem)
					}
					else -> {
						return oldItem == null && newItem == null
					}
				}
			}

			override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
				val oldItem = oldList.getOrNull(oldItemPosition)
				val newItem = newList.getOrNull(newItemPosition)

				return when {
					oldItem != null && newItem != null -> {
						return callback.areContentsTheSame(oldItem, newItem)
					}
					else -> {
						return oldItem == null && newItem == null
					}
				}
			}

			override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
				val oldItem = oldList.getOrNull(oldItemPosition)
				val newItem = newList.getOrNull(newItemPosition)

				return when {
					oldItem != null && newItem != null -> callback.getChangePayload(oldItem, newItem)
					else -> null
				}
			}
		}, true)
	}

	/**
	 * Contents are replaced before dispatch, while submittedList still points at newList, so
	 * callbacks that read currentList see the new contents.
	 */
	private fun applyDiff(list: MutableList<T>, callback: ListUpdateCallback, newList: List<T>, result: DiffUtil.DiffResult) {
		list.clear()
		list.addAll(newList)
		result.dispatchUpdatesTo(callback)
	}

	fun interface UpdatedListener {
		fun onListChanged(previousSize: Int, newSize: Int)
	}

	/**
	 * Runs one block at a time. A new block cancels the running one when its priority is higher,
	 * or equal and [cancelPreviousInEqualPriority] is set; otherwise the new block is skipped.
	 */
	class SingleRunner(cancelPreviousInEqualPriority: Boolean = true) {
		/**
		 * Tracks the single active job and its priority, guarded by a mutex.
		 */
		private val holder = JobHolder(this, cancelPreviousInEqualPriority)

		suspend fun run(priority: Int, block: suspend () -> Unit) {
			try {
				coroutineScope {
					val job = checkNotNull(coroutineContext[Job]) {
						"Internal error. coroutineScope should've created a job."
					}
					// When acquisition fails the block never runs, and run returns normally.
					if (holder.tryAcquire(priority, job)) {
						try {
							block()
						} finally {
							// Runs even on cancellation, so a finished block no longer counts as
							// active.
							holder.release(job)
						}
					}
				}
			} catch (e: ReplacedException) {
				// Only swallow the cancellation caused by this runner replacing the job
				if (e.runner !== this) throw e
			}
		}

		/**
		 * Carries the runner that caused the cancellation, so the catch in run can tell its own
		 * replacements from other cancellations.
		 */
		private class ReplacedException(val runner: SingleRunner) : CancellationException()

		private class JobHolder(
			private val singleRunner: SingleRunner,
			private val cancelPreviousInEqualPriority: Boolean,
		) {
			private val mutex = Mutex()
			private var previousJob: Job? = null
			private var previousPriority: Int = 0

			suspend fun tryAcquire(priority: Int, job: Job): Boolean {
				mutex.withLock {
					val previous = previousJob
					// The new block is refused only when the previous job is still active and
					// outranks it; a finished or equal-but-replaceable job is cancelled.
					if (previous != null && previous.isActive &&
						(previousPriority > priority || (previousPriority == priority && !cancelPreviousInEqualPriority))
					) {
						return false
					}
					previous?.cancel(ReplacedException(singleRunner))
					// Waits for the cancelled block to finish before the new one is recorded, so
					// two blocks never run at once.
					previous?.join()
					previousJob = job
					previousPriority = priority
					return true
				}
			}

			suspend fun release(job: Job) {
				mutex.withLock {
					// A newer job may have already taken the slot; only the job that owns it
					// clears it.
					if (job === previousJob) {
						previousJob = null
					}
				}
			}
		}

		companion object
	}


	companion object {
		private val adapterScope = object : CoroutineScope {
			override val coroutineContext: CoroutineContext
				get() = SupervisorJob() + Dispatchers.Main
		}

		val defaultAdapterScope: CoroutineScope
			get() = adapterScope
	}
}
