/*
 * Pages media items into a grid where capture items and media items use different view types.
 * applyComposite records the cursor and the has-more flag from each applied page before handing it
 * to the base class. Binding passes the shared selection store, size and listener to
 * MediaViewHolder. markSelected finds the positions to rebind after a selection change and waits
 * for that rebind.
 */
package li.etc.mediapicker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import li.etc.mediapicker.PickerResources
import li.etc.mediapicker.model.Item
import li.etc.mediapicker.model.Selection
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.adapter.AsyncPageAdapter
import li.etc.paging.pageloader3.adapter.PageAdapter2

class MediaAdapter : AsyncPageAdapter<Item, RecyclerView.ViewHolder>() {

  interface MediaListener {
    fun onCaptureClicked()

    fun onMediaClicked(item: Item, position: Int)

    fun onMediaSelectionChanged(selected: Boolean, item: Item, position: Int)
  }

  init {
    // The next page is asked for once a row six from the end comes on screen.
    prefetchDistance = 6
  }

  override val concatAdapterConfig: ConcatAdapter.Config = PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG

  /**
   * Cursor of the most recently applied page; it is null before any page arrives.
   */
  var currentCursor: String? = null
    private set

  var currentHasMore: Boolean = false
    private set

  /**
   * Decode edge in pixels for thumbnails; while it stays 0, requests carry 0-by-0 resize options.
   */
  var imageSize = 0

  /**
   * A null value means single-pick mode: holders hide the selection frame and skip all selection
   * styling.
   */
  var multiSelectedStore: Selection? = null

  var mediaListener: MediaListener? = null

  /**
   * Capture items reuse the Item layout id as their view type, so onCreateViewHolder can inflate
   * straight from it.
   */
  override fun getItemViewType(position: Int): Int {
    val item = getItem(position)
    return if (item.isCapture) {
      PickerResources.LayoutIds.Item
    } else {
      PickerResources.LayoutIds.Media
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      PickerResources.LayoutIds.Item -> {
        CaptureViewHolder(
          LayoutInflater.from(parent.context)
            .inflate(PickerResources.LayoutIds.Item, parent, false)
        )
      }

      else -> {
        MediaViewHolder.createViewHolder(parent)
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Picks the branch by view type, which matches the holder that onCreateViewHolder made for
    // that type.
    if (getItemViewType(position) == PickerResources.LayoutIds.Item) {
      holder.itemView.setOnClickListener {
        mediaListener?.onCaptureClicked()
      }
    } else {
      val media = getItem(position)

      (holder as MediaViewHolder).bind(
        media,
        position,
        multiSelectedStore,
        imageSize,
        mediaListener
      )

      holder.itemView.setOnClickListener {
        // Uses the item and position captured at bind, not the position at click time.
        mediaListener?.onMediaClicked(media, position)
      }
    }
  }

  /**
   * Fields are updated before super runs, so they already reflect this page while the returned job
   * is pending.
   */
  override fun applyComposite(composite: PageResult<List<Item>>, replace: Boolean): Job {
    currentCursor = composite.cursor
    currentHasMore = composite.hasMore
    return super.applyComposite(composite, replace)
  }

  // Gathers the adapter positions of all selected items plus the given position off the main thread.
  fun markSelected(pos: Int, selectedStore: Selection) = launchTask {
    val res = withContext(Dispatchers.Default) {
      // Looks up each selected item in a copy of the list; items not currently loaded (index -1)
      // are dropped.
      selectedStore.data.mapNotNull { selected ->
        currentListCopy.indexOf(selected).takeIf { it >= 0 }
      }.toMutableSet()
    }

    // Adds the clicked position too, so a just-deselected item that is no longer in the store
    // still rebinds.
    res += pos

    // Waits for the rebind job so the task does not finish before positions are applied.
    notifyPositionsChanged(res).join()
  }
}
