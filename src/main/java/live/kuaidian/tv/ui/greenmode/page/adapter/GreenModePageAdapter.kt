/*
 * Adapts a paged list of Section items into a feed of mixed rows, where each Section subtype maps
 * to a layout resource id that also serves as the view type. getItemViewType picks the id,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts both holder and item
 * back to the types tied to that id, so these three when blocks must stay in step. Holders are
 * bound with tracking data labelled for this mode. onViewAttachedToWindow stretches the wide row
 * types across every column of a staggered grid.
 */
package live.kuaidian.tv.ui.greenmode.page.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import li.etc.paging.pageloader3.adapter.PageAdapter2
import live.kuaidian.tv.R
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.ui.feed.FeedDisplayOptions
import live.kuaidian.tv.ui.feed.holder.BannerHolder
import live.kuaidian.tv.ui.feed.holder.CollectionGridViewHolder
import live.kuaidian.tv.ui.feed.holder.CollectionViewHolder2
import live.kuaidian.tv.ui.feed.holder.LeaderBoardListViewHolder
import live.kuaidian.tv.ui.feed.holder.RecommendStoryViewHolder
import live.kuaidian.tv.ui.feed.holder.TitledListHolder
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter
import live.kuaidian.tv.view.recyclerview.d.DefaultViewHolder

class GreenModePageAdapter : CoroutineTrackedPagerAdapter<Section, RecyclerView.ViewHolder>() {
    override val concatAdapterConfig: ConcatAdapter.Config = PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG
    /**
     * Base tracking label for every row; banner and hot rows receive this object itself, while
     * other rows get a value produced by copyTrackData.
     */
    override val trackData: TrackData = TrackData("青少年模式")
    /**
     * Display options read once per adapter and handed only to CollectionViewHolder2.
     */
    private val feedConfig = FeedDisplayOptions.DefaultHolder().instance
    /**
     * Read at bind time and handed to BannerHolder, so assign it before banners are bound;
     * reassigning it later does not reach a banner that is already bound.
     */
    var bannerChangeListener: ((Int) -> Unit)? = null


    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        // Only staggered-grid layout params carry a full-span flag; under any other layout manager
        // nothing changes here.
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            when (holder.itemViewType) {
                R.layout.item_feed_collection_hot,//热门作品
                R.layout.item_feed_collection_hot_vertical,//热门作品（竖向）
                R.layout.item_feed_banner, //轮播
                R.layout.item_feed_collection_leader_board,//榜单
                R.layout.item_feed_collection_recommend, //推荐作品
                -> {
                    // Each listed type spans the whole row; plain item_feed_collection rows and
                    // unsupported rows are left to fill a single column.
                    lp.isFullSpan = true
                }
            }
        }
    }


    /* 获取不同itemType 加载不同的holder */
    override fun getItemViewType(position: Int): Int {
        val section = getItem(position)
        // Any Section subtype not matched here falls to item_unsupported, which onCreateViewHolder
        // turns into a DefaultViewHolder.
        return when {
            section is Section.Collection -> {
                R.layout.item_feed_collection
            }
            // 轮播图
            section is Section.Banner -> {
                R.layout.item_feed_banner
            }
            // 推荐作品
            section is Section.RecommendCollection -> {
                R.layout.item_feed_collection_recommend
            }
            // 热门作品
            section is Section.HotCollection -> {
                R.layout.item_feed_collection_hot
            }
            //榜单
            section is Section.LeaderBoard -> {
                R.layout.item_feed_collection_leader_board
            }
            //热门作品（竖向）
            section is Section.HotCollectionVertical -> {
                R.layout.item_feed_collection_hot_vertical
            }

            else -> R.layout.item_unsupported
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 热门作品
            R.layout.item_feed_collection_hot -> {
                TitledListHolder.create(parent)
            }
            R.layout.item_feed_banner -> {
                BannerHolder.create(parent)
            }
            R.layout.item_feed_collection -> {
                CollectionViewHolder2.create(parent, feedConfig)
            }
            //热门作品（竖向）
            R.layout.item_feed_collection_hot_vertical -> {
                CollectionGridViewHolder.create(parent)
            }
            //榜单
            R.layout.item_feed_collection_leader_board -> {
                LeaderBoardListViewHolder.create(parent)
            }
            //推荐作品
            R.layout.item_feed_collection_recommend -> {
                RecommendStoryViewHolder.create(parent)
            }
            else -> {
                // Also reached by item_unsupported; onBindViewHolder has no branch for that type,
                // so such rows stay unbound.
                DefaultViewHolder.create(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType: for example, a Section.Banner at position 0 yields
        // item_feed_banner, so holder 0 is a BannerHolder and the cast to Section.Banner holds;
        // any mismatch between the when blocks would throw ClassCastException.
        when (holder.itemViewType) {
            R.layout.item_feed_collection -> {
                (holder as CollectionViewHolder2).bind(
                    getItem(position) as Section.Collection,
                    trackData.copyTrackData()
                )
            }
            // 轮播图
            R.layout.item_feed_banner -> {
                (holder as BannerHolder).bind(
                    getItem(position) as Section.Banner, trackData,bannerChangeListener
                )
            }
            // 推荐作品
            R.layout.item_feed_collection_recommend ->
                (holder as RecommendStoryViewHolder).bindStory(
                    getItem(position) as Section.RecommendCollection,
                    trackData.copyTrackData("推荐作品")
                )
            // 热门作品
            R.layout.item_feed_collection_hot ->
                (holder as TitledListHolder).bind(
                    getItem(position) as Section.HotCollection,
                    trackData
                )
            //热门作品（竖向）
            R.layout.item_feed_collection_hot_vertical -> {
                (holder as CollectionGridViewHolder).bind(
                    getItem(position) as Section.HotCollectionVertical,
                    trackData
                )
            }
            // 榜单
            R.layout.item_feed_collection_leader_board ->
                (holder as LeaderBoardListViewHolder).bindFeed(
                    getItem(position) as Section.LeaderBoard,
                    trackData.copyTrackData("榜单")
                )
        }
    }


    fun isBannerFirst() : Boolean{
        // Reads the differ's current list, so an empty list gives false.
        val firstItem = asyncPageDiffer.currentList.firstOrNull()
        return firstItem is Section.Banner
    }


}
