/*
 * Renders a paged feed of Section items in a RecyclerView, using a layout resource ID for each
 * Section subclass as its view type. getItemViewType picks the ID, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder casts the holder and the item back to the types tied to
 * that ID, so these three switches must stay in step. Collection, banner, list and grid sections
 * are handed to their own holders along with tracking data. The two ad layouts are filled inline
 * from the section's ad composite, and the row is hidden when the composite is not a
 * FeedGdtAdComposite. Under a staggered grid, rows for wide sections are stretched across all
 * columns when they attach.
 */
package live.kuaidian.tv.ui.feed.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FeedAdLandscapeBinding
import live.kuaidian.tv.binding.FeedAdPortraitBinding
import live.kuaidian.tv.model.ad.FeedAdComposite
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.model.section.Section.AdLandscape as AdLandscapeSection
import live.kuaidian.tv.model.section.Section.AdPortrait as AdPortraitSection
import live.kuaidian.tv.model.section.Section.Banner as BannerSection
import live.kuaidian.tv.model.section.Section.Collection as CollectionSection
import live.kuaidian.tv.model.section.Section.HotCollection as HotCollectionSection
import live.kuaidian.tv.model.section.Section.HotCollectionVertical as HotCollectionVerticalSection
import live.kuaidian.tv.model.section.Section.LeaderBoard as LeaderBoardSection
import live.kuaidian.tv.model.section.Section.RecommendCollection as RecommendCollectionSection
import live.kuaidian.tv.tools.feedad.bindMediaView
import live.kuaidian.tv.tools.feedad.AdViewHolderHelper
import live.kuaidian.tv.tools.track.TrackData
import live.kuaidian.tv.tools.track.copyTrackData
import live.kuaidian.tv.ui.feed.FeedDisplayOptions
import live.kuaidian.tv.ui.feed.holder.BannerHolder
import live.kuaidian.tv.ui.feed.holder.CollectionGridViewHolder
import live.kuaidian.tv.ui.feed.holder.CollectionViewHolder2
import live.kuaidian.tv.ui.feed.holder.LeaderBoardListViewHolder
import live.kuaidian.tv.ui.feed.holder.PortraitCardHolder
import live.kuaidian.tv.ui.feed.holder.RecommendStoryViewHolder
import live.kuaidian.tv.ui.feed.holder.TitledListHolder
import live.kuaidian.tv.ui.feed.holder.WideCardHolder
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter
import live.kuaidian.tv.view.recyclerview.d.DefaultViewHolder
import li.etc.paging.pageloader3.adapter.PageAdapter2
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * The moduleTitle argument is used only to build trackData, which every section type except the
 * two ads receives in some form when it binds.
 */
class FeedAdapter constructor(moduleTitle: String) :
    CoroutineTrackedPagerAdapter<Section, RecyclerView.ViewHolder>() {
    /**
     * This single instance goes as-is to the banner, hot and vertical hot holders, so those
     * holders share one object across every row they bind.
     */
    override val trackData: TrackData = TrackData(moduleTitle)

    /**
     * Read only when a collection holder is created, so setting it after rows exist does not
     * change holders already built; null is passed through unchanged.
     */
    var config: FeedDisplayOptions? = null

    /**
     * Passed to each BannerHolder on every bind, so a new listener takes effect the next time a
     * banner row is rebound; it may stay null.
     */
    var bannerChangeListener: ((position: Int) -> Unit)? = null
    /**
     * Uses the paging library's concat config for multiple view types, because this adapter
     * returns several distinct view types.
     */
    override val concatAdapterConfig: ConcatAdapter.Config =
        PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG

    /**
     * Synchronized lazy, so the helper is created once on first access; that happens only when an
     * ad row binds, and feeds with no ads never create it.
     */
    private val adHelperLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdViewHolderHelper() }
    private val adHelper: AdViewHolderHelper by adHelperLazy

    /**
     * Only StaggeredGridLayoutManager params are changed, so under any other layout manager the
     * safe cast yields null and the row is left alone.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.let { params ->
            when (holder.itemViewType) {
                // These six view types span every column. Plain collection rows, portrait ads and
                // unsupported rows fall through and keep a single column. Because a recycled view
                // keeps its view type, the flag never has to be reset to false.
                R.layout.item_feed_collection_hot,
                R.layout.item_feed_collection_leader_board,
                R.layout.item_feed_collection_recommend,
                R.layout.item_feed_ad_landscape,
                R.layout.item_feed_collection_hot_vertical,
                R.layout.item_feed_banner -> params.isFullSpan = true
            }
        }
    }

    /**
     * Layout IDs double as view types, so each type is distinct without separate constants. Any
     * Section subclass not listed maps to item_unsupported.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).run {
            when (this) {
                is CollectionSection -> R.layout.item_feed_collection
                is BannerSection -> R.layout.item_feed_banner
                is RecommendCollectionSection -> R.layout.item_feed_collection_recommend
                is HotCollectionSection -> R.layout.item_feed_collection_hot
                is LeaderBoardSection -> R.layout.item_feed_collection_leader_board
                is HotCollectionVerticalSection -> R.layout.item_feed_collection_hot_vertical
                is AdLandscapeSection -> R.layout.item_feed_ad_landscape
                is AdPortraitSection -> R.layout.item_feed_ad_protrait
                else -> R.layout.item_unsupported
            }
        }
    }

    /**
     * Switches on the same IDs that getItemViewType returns; any other ID, including
     * item_unsupported, gets a DefaultViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // The two ad branches inflate their bindings directly into the parent and wrap them in
            // holders, while the other branches use each holder's own create factory.
            R.layout.item_feed_ad_landscape -> {
                val inflater = LayoutInflater.from(parent.context)
                val adBinding =
                    FeedAdLandscapeBinding.inflate(inflater, parent)
                WideCardHolder(adBinding)
            }
            R.layout.item_feed_ad_protrait -> {
                val inflater = LayoutInflater.from(parent.context)
                val adBinding =
                    FeedAdPortraitBinding.inflate(inflater, parent)
                PortraitCardHolder(adBinding)
            }
            // Only this holder receives config, and it is read at creation time rather than at
            // bind time.
            R.layout.item_feed_collection -> CollectionViewHolder2.create(parent, config)
            R.layout.item_feed_banner -> BannerHolder.create(parent)
            R.layout.item_feed_collection_hot -> TitledListHolder.create(parent)
            R.layout.item_feed_collection_recommend -> RecommendStoryViewHolder.create(parent)
            R.layout.item_feed_collection_leader_board -> LeaderBoardListViewHolder.create(parent)
            R.layout.item_feed_collection_hot_vertical -> CollectionGridViewHolder.create(
                parent
            )
            else -> DefaultViewHolder.create(parent)
        }

    /**
     * Each branch casts both the holder and getItem(position) without checking. This works only
     * while getItemViewType maps the item to the same ID; a mismatch throws ClassCastException.
     * Unsupported rows have no branch here, so nothing is bound to them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // Unlike the banner and hot rows, each collection bind gets the result of
            // copyTrackData() rather than the shared trackData instance.
            R.layout.item_feed_collection -> (holder as CollectionViewHolder2).bind(
                getItem(position) as CollectionSection,
                trackData.copyTrackData()
            )
            // The listener is passed at the time of the bind, so a banner row bound before the
            // listener was set keeps whatever value it received then.
            R.layout.item_feed_banner -> (holder as BannerHolder).bind(
                getItem(position) as BannerSection,
                trackData, bannerChangeListener
            )
            R.layout.item_feed_collection_hot -> (holder as TitledListHolder).bind(
                getItem(position) as HotCollectionSection,
                trackData
            )
            // The leader board and recommend rows each get copyTrackData called with a fixed label
            // string, which sets their tracking apart from the shared trackData.
            R.layout.item_feed_collection_leader_board -> (holder as LeaderBoardListViewHolder).bindFeed(
                getItem(position) as LeaderBoardSection,
                trackData.copyTrackData("榜单")
            )
            R.layout.item_feed_collection_recommend -> (holder as RecommendStoryViewHolder).bindStory(
                getItem(position) as RecommendCollectionSection,
                trackData.copyTrackData("推荐作品")
            )
            R.layout.item_feed_collection_hot_vertical -> (holder as CollectionGridViewHolder).bind(
                getItem(position) as HotCollectionVerticalSection,
                trackData
            )
            // Landscape ad row. Every visibility and listener is set again on each bind, because a
            // recycled holder still carries the state left by the previous ad it showed.
            R.layout.item_feed_ad_landscape -> {
                val adItem = getItem(position) as AdLandscapeSection
                val holder1 = holder as WideCardHolder
                val feedAdComposite = adItem.feedAdComposite
                // Reading the delegate here creates the lazy helper on the first ad bind and keeps
                // one reference for the bindAdEvents call below.
                val adHelper = adHelper
                holder1.viewBinding.apply {
                    val nativeList = listOf(containerLayout, creativeButton, downloadButton)
                    // Clears listeners that a previous bind attached to these three views, so taps
                    // on this ad do not fire handlers meant for an earlier one.
                    AdViewHolderHelper.clearClickListeners(nativeList)
                    // Reset to visible because an earlier bind of a non-matching composite may
                    // have set the root to GONE.
                    root.visibility = View.VISIBLE
                    // Only FeedGdtAdComposite is rendered; any other composite collapses the whole
                    // row in the else branch.
                    if (feedAdComposite is FeedAdComposite.FeedGdtAdComposite) {
                        val adData = feedAdComposite.gdtAdData
                        // Video ads play in the media view instead of the image view
                        if (adData.adPatternType == 2) {
                            imageView.visibility = View.GONE
                            gdtMediaView.visibility = View.VISIBLE
                            gdtMediaView.bindMediaView(
                                adData
                            )
                        } else {
                            imageView.visibility = View.VISIBLE
                            gdtMediaView.visibility = View.GONE
                            // A null imgUrl becomes Uri.EMPTY, so the request is still built and
                            // the image view gets no picture instead of keeping the previous one.
                            val iUri = adData.imgUrl?.let { Uri.parse(it) } ?: Uri.EMPTY
                            // The image is decoded at the holder's screenWidth by imageHeight
                            // rather than at full source size; the portrait branch uses cardWidth
                            // by cardHeight instead.
                            val iRequest =
                                ImageRequestBuilder.newBuilderWithSource(iUri).setResizeOptions(
                                    ResizeOptions(
                                        holder1.screenWidth,
                                        holder1.imageHeight
                                    )
                                ).build()
                            imageView.setImageRequest(iRequest)
                        }

                        channelView.setImageResource(R.drawable.ic_ad_channel_gdt)
                        titleView.text = feedAdComposite.title
                        descView.text = adData.desc
                        // The icon follows the same null-to-Uri.EMPTY rule and is resized to a
                        // square spacing by spacing.
                        val iconUrl = adData.iconUrl?.let { Uri.parse(it) } ?: Uri.EMPTY
                        val iconRequest =
                            ImageRequestBuilder.newBuilderWithSource(iconUrl).setResizeOptions(
                                ResizeOptions(
                                    holder1.spacing,
                                    holder1.spacing
                                )
                            ).build()
                        iconView.setImageRequest(iconRequest)

                        // A non-empty ctaText shows the creative button with that text; null or
                        // empty text shows the download button instead, with its state updated
                        // from adData. Exactly one of the two buttons is visible after this step.
                        val ctaText = adData.ctaText
                        if (ctaText.isNullOrEmpty().not()) {
                            creativeButton.text = ctaText
                            creativeButton.visibility = View.VISIBLE
                            downloadButton.visibility = View.GONE
                        } else {
                            creativeButton.visibility = View.GONE
                            downloadButton.visibility = View.VISIBLE
                            AdViewHolderHelper.updateDownloadButton(downloadButton, adData)
                        }

                        // The creative button is registered for CTA handling even when it is
                        // hidden. The container and the download button are then passed to
                        // bindAdToView as its two view lists, along with the root and zero-size
                        // layout params.
                        adData.bindCTAViews(listOf(creativeButton))
                        adData.bindAdToView(
                            feedAdComposite.activity,
                            root,
                            FrameLayout.LayoutParams(0, 0),
                            listOf(containerLayout),
                            listOf(downloadButton)
                        )
                        // Event tracking is bound to this holder with the composite's code ID,
                        // place and track map, plus the download button, after all the views have
                        // been set up.
                        adHelper.bindAdEvents(
                            holder,
                            feedAdComposite.adCodeId,
                            feedAdComposite.adPlace,
                            feedAdComposite.trackMap,
                            feedAdComposite.gdtAdData,
                            downloadButton
                        )
                    } else {
                        // Hiding the root makes the row take no space, and the ad-specific views
                        // are left as they were.
                        root.visibility = View.GONE
                    }
                }
            }
            // Portrait ad row. It follows the same steps as the landscape branch: clear listeners,
            // reset visibility, choose media or image view, set the icon, choose the CTA button,
            // then bind the ad and its events.
            R.layout.item_feed_ad_protrait -> {
                val adItem = getItem(position) as AdPortraitSection
                val holder1 = holder as PortraitCardHolder
                val feedAd = adItem.feedAdComposite
                val adHelper = adHelper
                holder1.viewBinding.apply {
                    val views = listOf(containerLayout, creativeButton, downloadButton)
                    AdViewHolderHelper.clearClickListeners(views)
                    root.visibility = View.VISIBLE
                    if (feedAd is FeedAdComposite.FeedGdtAdComposite) {
                        val adData = feedAd.gdtAdData
                        // Video ads play in the media view instead of the image view
                        if (adData.adPatternType == 2) {
                            imageView.visibility = View.GONE
                            gdtMediaView.visibility = View.VISIBLE
                            gdtMediaView.bindMediaView(
                                adData
                            )
                        } else {
                            imageView.visibility = View.VISIBLE
                            gdtMediaView.visibility = View.GONE
                            // Sized to the holder's cardWidth by cardHeight, matching the portrait
                            // card rather than the screen width used for landscape ads.
                            val iUri = adData.imgUrl?.let { Uri.parse(it) } ?: Uri.EMPTY
                            val iRequest =
                                ImageRequestBuilder.newBuilderWithSource(iUri).setResizeOptions(
                                    ResizeOptions(
                                        holder1.cardWidth,
                                        holder1.cardHeight
                                    )
                                ).build()
                            imageView.setImageRequest(iRequest)
                        }

                        channelView.setImageResource(R.drawable.ic_ad_channel_gdt)
                        titleView.text = feedAd.title
                        descView.text = adData.desc
                        val iconUrl = adData.iconUrl?.let { Uri.parse(it) } ?: Uri.EMPTY
                        val iconRequest =
                            ImageRequestBuilder.newBuilderWithSource(iconUrl).setResizeOptions(
                                ResizeOptions(
                                    holder1.spacing,
                                    holder1.spacing
                                )
                            ).build()
                        iconView.setImageRequest(iconRequest)

                        val ctaText = adData.ctaText
                        if (ctaText.isNullOrEmpty().not()) {
                            creativeButton.text = ctaText
                            creativeButton.visibility = View.VISIBLE
                            downloadButton.visibility = View.GONE
                        } else {
                            creativeButton.visibility = View.GONE
                            downloadButton.visibility = View.VISIBLE
                            AdViewHolderHelper.updateDownloadButton(downloadButton, adData)
                        }

                        adData.bindCTAViews(listOf(creativeButton))
                        adData.bindAdToView(
                            feedAd.activity,
                            root,
                            FrameLayout.LayoutParams(0, 0),
                            listOf(containerLayout),
                            listOf(downloadButton)
                        )
                        adHelper.bindAdEvents(
                            holder,
                            feedAd.adCodeId,
                            feedAd.adPlace,
                            feedAd.trackMap,
                            feedAd.gdtAdData,
                            downloadButton
                        )
                    } else {
                        root.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Checks only the first item of asyncPageDiffer's current list; an empty list gives false,
     * because firstOrNull returns null and null is not a BannerSection.
     */
    fun hasBannerAtTop(): Boolean {
        return asyncPageDiffer.currentList.firstOrNull() is BannerSection
    }
}
