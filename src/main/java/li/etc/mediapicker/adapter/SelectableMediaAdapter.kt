/*
 * Displays media items as thumbnail cards, outlines the one whose id matches the stored selection,
 * and forwards taps to a listener. Selection changes run as launched tasks. Each task stores the
 * id and pushes a list through the async differ so rows rebind with the new outline. It then
 * scrolls the selected row into view only when that row is not already completely visible. The
 * layout manager is captured on attach and cleared on detach, so scrolling is skipped while
 * detached.
 */
package li.etc.mediapicker.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import li.etc.mediapicker.PickerResources
import li.etc.mediapicker.model.Item
import li.etc.paging.common.AsyncListAdapter
import li.etc.skywidget.cardlayout.CardFrameLayout

class SelectableMediaAdapter : AsyncListAdapter<Item, MediaViewHolder2>() {

    var itemClickListener: ((Item) -> Unit)? = null
    /**
     * Edge length of the square decode size requested for every thumbnail; zero until set.
     */
    var imageSize: Int = 0

    private var selectedId: Long? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun onBindViewHolder(holder: MediaViewHolder2, position: Int) {
        val item = getItem(position)
        val imageSize = imageSize
        // Selection is checked only at bind time, so a row's outline changes only when it is
        // rebound.
        val selected = selectedId == item.id

        CardFrameLayout.applyColors(
            holder.viewBinding.root,
            android.R.color.transparent,
            if (selected) PickerResources.Colors.selectedStroke else android.R.color.transparent
        )
        holder.viewBinding.draweeView
            .setImageRequest(
                ImageRequestBuilder.newBuilderWithSource(item.uri)
                    .setResizeOptions(ResizeOptions(imageSize, imageSize))
                    .build()
            )
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder2 {
        return MediaViewHolder2.create(parent)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Throws on attach if the RecyclerView uses any other layout manager, because the
        // selection scrolling depends on linear visible-range queries.
        layoutManager = (recyclerView.layoutManager as? LinearLayoutManager ?: throw IllegalArgumentException(
            "layoutManager must instanceof LinearLayoutManager")).also{layoutManager = it}
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        layoutManager = null
    }

    /**
     * 一次讲新列表提交，并选择对应id。
     */
    fun submitAndSelect(selectedItem: Item?, newList: List<Item>) = launchTask {
        val selectedId = selectedItem?.id
        // A null item leaves the previous selection in place instead of clearing it.
        if (selectedId != null) this@SelectableMediaAdapter.selectedId = selectedId

        // Waits for the submission to finish so the position lookup and visible range refer to the
        // new list.
        submitList(newList).join()

        if (isEmpty()) return@launchTask
        val layoutManager = layoutManager ?: return@launchTask
        val position = newList.indexOfFirst { it.id == selectedId }
        if (position == -1) return@launchTask
        val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        // Example: with rows 3 to 8 completely visible, position 5 needs no scroll, while position
        // 10 is scrolled into view.
        if (position in firstVisible..lastVisible) return@launchTask
        layoutManager.scrollToPosition(position)
    }

    fun selectItem(item: Item?) = launchTask {
        // Null is ignored, so it never clears the current outline.
        if (item == null) return@launchTask
        val selectedId = item.id
        this@SelectableMediaAdapter.selectedId = selectedId

        // With an empty list there is nothing to rebind or scroll to, but the new id is already
        // stored for later binds.
        if (isEmpty()) return@launchTask

        // 重新提交当前列表以刷新选中状态
        submitListSuspend(currentList)
        val items = currentList
        val position = items.indexOfFirst { it.id == selectedId }

        val layoutManager = layoutManager ?: return@launchTask

        if (position == -1) return@launchTask
        val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()

        if (position in firstVisible..lastVisible) return@launchTask
        layoutManager.scrollToPosition(position)
    }
}
