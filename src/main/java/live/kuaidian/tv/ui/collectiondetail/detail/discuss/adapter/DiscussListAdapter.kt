/*
 * Shows a paged list of discussion posts split into a hot section and a latest section, each led
 * by a header row, and keeps it in step with like, post and delete events. Every change runs
 * through launchTask: it edits currentListCopy on workerDispatcher, then either submits the result
 * with submitListAt or, for likes, notifies the changed positions with payload 1 so that only the
 * like views are rebound. The layout manager is captured when the adapter attaches and is used
 * later to scroll to a newly posted or expanded row. All binding is done in the payload overload
 * of onBindViewHolder.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import li.etc.paging.pageloader3.adapter.PageAdapter2
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.DiscussDeleteRegistry
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.binder.DiscussBinder
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.page.DiscussPageItem
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter
import live.kuaidian.tv.view.recyclerview.d.DefaultViewHolder

/**
 * Item order is an optional hot header with its posts, then an optional latest header with its
 * posts; addDiscuss and both removal methods rely on the latest section coming last.
 */
class DiscussListAdapter : CoroutineTrackedPagerAdapter<DiscussPageItem, RecyclerView.ViewHolder>() {

    /**
     * Read at each full bind and each like rebind, so a new value reaches only rows bound after it
     * is set.
     */
    var clickCallback: DiscussBinder.Listener? = null

    /**
     * Pixel gap kept above a newly posted discussion when addDiscuss scrolls to it.
     */
    private val spacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_24)

    /**
     * Stays null until the adapter is attached; while null, the scrolls in onExpandStateChanged
     * and addDiscuss do nothing.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null

    override val concatAdapterConfig: ConcatAdapter.Config = PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        layoutManager = recyclerView.layoutManager
    }

    /**
     * Layout ids double as view types, so creation and binding match on the same ids; the two
     * headers share one layout and differ only by the text from getSectionTitle.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is DiscussPageItem.Discuss -> R.layout.item_base_discuss_page
            DiscussPageItem.HotSectionHeader,
            DiscussPageItem.LatestSectionHeader -> R.layout.item_collection_detail_discuss_section
        }
    }

    /**
     * An unknown view type gets a DefaultViewHolder, which onBindViewHolder leaves unbound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_base_discuss_page -> DiscussViewHolder.create(parent)
            R.layout.item_collection_detail_discuss_section -> ItemViewHolder.create(parent)
            else -> DefaultViewHolder.create(parent)
        }
    }

    /**
     * Left empty because RecyclerView calls the payload overload below for both full and partial
     * binds, and all binding happens there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        when (holder.itemViewType) {
            R.layout.item_base_discuss_page -> {
                val discuss = getItem(position) as? DiscussPageItem.Discuss ?: return
                // An empty payload list means a full bind: content, click listeners and the expand
                // callback for this position.
                if (payloads.isEmpty()) {
                    (holder as DiscussViewHolder).apply {
                        bind(discuss.discussComposite, clickCallback)
                        setOnExpandStateChangeListener { _, isCollapsed -> onExpandStateChanged(position, isCollapsed) }
                    }
                } else {
                    // Payload 1 is what likeDiscuss sends; only the first payload is checked, and
                    // the rest of the row stays as it was bound.
                    if (payloads[0] == 1) {
                        (holder as DiscussViewHolder).apply {
                            bindLikeState(discuss.discussComposite.collection, clickCallback?.likeClickListener)
                        }
                    }
                }
            }
            R.layout.item_collection_detail_discuss_section -> {
                // Header text is looked up by position; a position that is not a header yields an
                // empty string.
                val itemData = getSectionTitle(position)
                (holder as ItemViewHolder).apply {
                    viewBinding.root.text = itemData
                }
            }
        }
    }

    private fun onExpandStateChanged(position: Int, isCollapsed: Boolean) {
        // Only expanding scrolls, bringing the row into view; this needs a LinearLayoutManager.
        if (isCollapsed) return
        (layoutManager as? LinearLayoutManager)?.let {
            it.scrollToPosition(position)
        }
    }

    /**
     * 点赞讨论
     */
    fun likeDiscuss(likeBean: LikeState, discussUuid: String): Job = launchTask {
        // 先在后台线程中预处理要更新的项目
        val updatedIndices = withContext(workerDispatcher) {
            // Sets isLiked and likeCount in place on every Discuss whose collection uuid matches,
            // so duplicates are all updated; matches at indices 2 and 5 give {2, 5}.
            val result = mutableSetOf<Int>()
            currentListCopy.forEachIndexed { index, item ->
                val discussItem = item as DiscussPageItem
                if (discussItem is DiscussPageItem.Discuss && discussItem.discussComposite.collection.uuid == discussUuid) {
                    discussItem.discussComposite.collection.isLiked = likeBean.liked
                    discussItem.discussComposite.collection.likeCount = likeBean.likeCount
                    result.add(index)
                }
            }
            result
        }

        // 批量更新项目的有效载荷
        if (updatedIndices.isNotEmpty()) {
            // Nothing is notified when no item matched; payload 1 routes to bindLikeState instead
            // of a full rebind.
            notifyPositionsChanged(updatedIndices, payload = 1)
        }
    }

    /**
     * 发布讨论
     */
    fun addDiscuss(discussFeedModel: DiscussPageItem.Discuss) = launchTask {
        // 在后台线程准备新列表
        var insertPosition = 0
        // For example, [Hot, D1, Latest, D2] has its header at 2, so the post goes in at 3, giving
        // [Hot, D1, Latest, New, D2].
        val newList = withContext(workerDispatcher) {
            currentListCopy.apply {
                if (isEmpty()) {
                    // 添加最新讨论标题
                    add(DiscussPageItem.LatestSectionHeader)
                    // 添加新讨论
                    add(discussFeedModel)
                    // The scroll target is the header, so the header and the new post show
                    // together.
                    insertPosition = 0 // 标题位置
                } else {
                    // 在最新讨论标题下添加新讨论（标题后的第一个位置）
                    var latestHeaderIndex = indexOf(DiscussPageItem.LatestSectionHeader)
                    if (latestHeaderIndex < 0) {
                        // Only hot discussions so far: the latest section starts after them.
                        add(DiscussPageItem.LatestSectionHeader)
                        // For example, [Hot, D1] becomes [Hot, D1, Latest] with the header at 2,
                        // so the post goes in at 3.
                        latestHeaderIndex = lastIndex
                    }
                    insertPosition = latestHeaderIndex + 1
                    add(insertPosition, discussFeedModel)
                }
            }
        }

        submitListAt(newList)

        val manager = layoutManager as? LinearLayoutManager
        // Runs after submitListAt returns and puts the new item spacing pixels below the top; it
        // is skipped when the layout manager is not linear.
        manager?.scrollToPositionWithOffset(insertPosition, spacing)
    }

    /**
     * 移除讨论
     */
    fun removeDiscuss(discussUuid: String) = launchTask {
        // Removes every Discuss with this uuid, then drops any header that no longer has posts
        // under it.
        val newList = withContext(workerDispatcher) {
            currentListCopy.apply {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val discussItem = iterator.next() as DiscussPageItem
                    if (discussItem is DiscussPageItem.Discuss && discussItem.discussComposite.collection.uuid == discussUuid) {
                        iterator.remove()
                    }
                }
                // 检查是否需要隐藏标题
                val hotHeaderIndex = indexOf(DiscussPageItem.HotSectionHeader)
                val latestHeaderIndex = indexOf(DiscussPageItem.LatestSectionHeader)

                // 如果热门讨论标题存在但后面没有热门讨论项，则移除标题
                val hasHotDiscussions = getOrNull(hotHeaderIndex + 1).let {
                    it != null && it != DiscussPageItem.LatestSectionHeader
                }
                // For example, removing D1 from [Hot, D1, Latest, D2] leaves the hot header
                // followed by Latest, so it is removed, giving [Latest, D2].
                if (hotHeaderIndex != -1 && !hasHotDiscussions) {
                    remove(DiscussPageItem.HotSectionHeader)
                }

                // 如果最新讨论标题存在但后面没有普通讨论项，则移除标题
                val hasLatestDiscussions = lastIndex > indexOf(DiscussPageItem.LatestSectionHeader)
                // latestHeaderIndex was read before the hot header could be removed, so it only
                // serves as a presence check; hasLatestDiscussions reads the index again. [Latest]
                // has lastIndex 0, which is not above 0, so the list ends up empty.
                if (latestHeaderIndex != -1 && !hasLatestDiscussions) {
                    remove(DiscussPageItem.LatestSectionHeader)
                }
            }
        }

        submitListAt(newList)
    }

    /**
     * 移除所有已被删除讨论
     */
    fun removeDeletedDiscusses() = launchTask {
        // When the registry holds no ids or the adapter has no items, the task ends without
        // submitting a list.
        val discussDeleteIds = DiscussDeleteRegistry.getDiscussDeleteIds()
        if (discussDeleteIds.isNullOrEmpty() || isEmpty()) {
            return@launchTask
        }

        // 在后台线程准备新列表
        val newList = withContext(workerDispatcher) {
            currentListCopy.apply {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val discussItem = iterator.next() as DiscussPageItem
                    // Matches any uuid in the registry set; the header pruning that follows is the
                    // same as in removeDiscuss.
                    if (discussItem is DiscussPageItem.Discuss && discussItem.discussComposite.collection.uuid in discussDeleteIds) {
                        iterator.remove()
                    }
                }
                // 检查是否需要隐藏标题
                val hotHeaderIndex = indexOf(DiscussPageItem.HotSectionHeader)
                val latestHeaderIndex = indexOf(DiscussPageItem.LatestSectionHeader)

                // 如果热门讨论标题存在但后面没有热门讨论项，则移除标题
                val hasHotDiscussions = getOrNull(hotHeaderIndex + 1).let {
                    it != null && it != DiscussPageItem.LatestSectionHeader
                }
                if (hotHeaderIndex != -1 && !hasHotDiscussions) {
                    remove(DiscussPageItem.HotSectionHeader)
                }

                // 如果最新讨论标题存在但后面没有普通讨论项，则移除标题
                val hasLatestDiscussions = lastIndex > indexOf(DiscussPageItem.LatestSectionHeader)
                if (latestHeaderIndex != -1 && !hasLatestDiscussions) {
                    remove(DiscussPageItem.LatestSectionHeader)
                }
            }
        }

        // Passes offset = -99 to submitListAt, while removeDiscuss uses the default.
        submitListAt(newList, offset = -99)
    }

    /**
     * Returns the localized title for the two header items and an empty string for any other item.
     */
    fun getSectionTitle(position: Int): String {
        return when (getItem(position)) {
            DiscussPageItem.HotSectionHeader -> App.context.getString(R.string.discuss_section_hot)
            DiscussPageItem.LatestSectionHeader -> App.context.getString(R.string.discuss_section_latest)
            else -> ""
        }
    }
}
