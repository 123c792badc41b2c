/*
 * Turns one feed category's paged discovery response into a list of Section items for display. The
 * constructor reads the category's uuid, title and type from a Bundle. loadCategoryPage fetches a
 * page and maps it through processData. processData first merges the page's collections and users
 * into shared lookup maps, then converts each typed payload with toFeedItem. toFeedItem parses the
 * payload's JSON according to its type and assembles sections from those maps, adding leader board
 * data to its own maps as it goes. Payloads that are empty, of unknown type or fail to parse are
 * dropped without failing the page.
 */
package live.kuaidian.tv.ui.feed

import android.os.Bundle
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.ad.AdPlacement
import live.kuaidian.tv.model.ad.FeedAdComposite
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection4.LeaderBoardFeed
import live.kuaidian.tv.model.collection4.LeaderBoardItem
import live.kuaidian.tv.model.collection4.RefreshableCollectionFeed
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.payload.TypedPayload
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.model.paging.UuidPage
import live.kuaidian.tv.model.share.ShareInfo
import live.kuaidian.tv.network.api.DiscoveryApi
import live.kuaidian.tv.tools.feedad.FeedAdLoader
import java.util.Collections
import java.util.HashMap

class FeedCategory(bundle: Bundle, private val feedAdLoader: FeedAdLoader) {
    private val categoryUuid: String
    var categoryName: String
    private val categoryType: Int
    val isSubscribeTab: Boolean
    /**
     * Overwritten from each loaded page's response.
     */
    var shouldRefreshFrequently: Boolean = false
    /**
     * Unread counts keyed by collection uuid, replaced wholesale by each processed page.
     */
    private var unreadStoriesCount: Map<String?, Int?>? = null
    /**
     * These lookup maps are synchronized and this class only adds to them, so entries from earlier
     * pages stay available and a repeated uuid is replaced by the newer value.
     */
    private val collectionsByUuid: MutableMap<String, Collection2> = Collections.synchronizedMap<String, Collection2>(HashMap<String, Collection2>(40))
    private val usersByUuid: MutableMap<String, UserProfile> = Collections.synchronizedMap<String, UserProfile>(HashMap<String, UserProfile>(40))
    private val leaderBoardsByUuid: MutableMap<String, CollectionTopic> = Collections.synchronizedMap<String, CollectionTopic>(HashMap<String, CollectionTopic>(40))
    private val leaderBoardItemsByUuid: MutableMap<String, LeaderBoardItem> = Collections.synchronizedMap<String, LeaderBoardItem>(HashMap<String, LeaderBoardItem>(40))

    init {
        // A missing type falls back to 1, while a missing uuid or title throws, so the bundle must
        // carry both.
        categoryType = bundle.getInt("bundle_type", 1)
        categoryUuid = bundle.getString("bundle_uuid") ?: throw NullPointerException("categoryUuid is NULL")
        categoryName = bundle.getString("bundle_title") ?: throw NullPointerException("categoryName is NULL")
        // True only for the exact uuid "subscription".
        isSubscribeTab = categoryUuid == "subscription"
    }

    /**
     * For example, categoryName "Drama" yields the fixed prefix followed by "Drama".
     */
    val moduleTitle: String
        get() = "首页_" + categoryName

    /**
     * Errors from the API call pass through the Single untouched. Each successful response is
     * converted by processData, which also updates this object's state.
     */
    fun loadCategoryPage(cursor: String?): Single<PageResult<List<Section>>> {
        return DiscoveryApi.getCategoryCollections(categoryUuid, cursor)
                .map { processData(it) }
    }

    private fun processData(response: RefreshableCollectionFeed): PageResult<List<Section>> {
        this.shouldRefreshFrequently = response.shouldRefreshFrequently
        // A null count map becomes an empty map, so later lookups simply miss and default to zero.
        this.unreadStoriesCount = response.unreadStoriesCount ?: emptyMap()


        // The maps are filled before any payload is converted, so sections can refer to
        // collections and users from this same page.
        collectionsByUuid.putAll(response.collections.associateBy { it.uuid })


        usersByUuid.putAll(response.users.toUserMap())

        val items: MutableList<Section> = ArrayList()

        // Payloads that yield null are skipped, so the result can be shorter than the page list,
        // while the cursor and hasMore pass through unchanged.
        for (payload in response.page.list) {
            val item: Section? = toFeedItem(payload)
            if (item != null) {
                items.add(item)
            }
        }
        return PageResult(items, response.page.cursor, response.page.hasMore)
    }

    /**
     * Returns null for empty data, an unknown type, a missing key, or any exception, which the
     * outer catch swallows.
     */
    private fun toFeedItem(payload: TypedPayload): Section? {
        val data = payload.data
        if (data.isNullOrEmpty()) return null

        try {
            when (payload.type) {
                "collection" -> {
                    val collectionUuid = JSON.parseObject(data).getString("collection_uuid")
                    if (collectionUuid == null) return null

                    val collection: CollectionWriter? = ModelAssembler.buildCollectionDetail(collectionUuid, collectionsByUuid, usersByUuid)
                    if (collection == null) return null

                    // Defaults to 0 when there is no count map or no entry for this uuid.
                    var unReadCount = 0
                    if (unreadStoriesCount != null) {
                        val unreadCount = unreadStoriesCount!!.get(collectionUuid)
                        if (unreadCount != null) {
                            unReadCount = unreadCount
                        }
                    }

                    return Section.Collection(collection, unReadCount.toInt())
                }

                "hot_collections" -> {
                    val pageJson = JSON.parseObject(data).getString("hot_collection_uuids")
                    if (pageJson == null) return null

                    // A missing title becomes an empty string.
                    val title = JSON.parseObject(data).getString("title").orEmpty()
                    return try {
                        val hotCollectionUuids = JSON.parseObject(pageJson, UuidPage::class.java).list
                        // mapNotNull drops uuids the assembler cannot build, so the section may
                        // hold fewer collections than the page lists.
                        Section.HotCollection(title, hotCollectionUuids.mapNotNull { ModelAssembler.buildCollectionDetail(it, collectionsByUuid, usersByUuid) })
                    } catch (e: Exception) {
                        null
                    }
                }

                "hot_collections_vertical" -> {
                    val pageJson = JSON.parseObject(data).getString("hot_collection_uuids")
                    if (pageJson == null) return null
                    val title = JSON.parseObject(data).getString("title").orEmpty()
                    try {
                        val hotCollectionUuids = JSON.parseObject(pageJson, UuidPage::class.java).list
                        return Section.HotCollectionVertical(title, hotCollectionUuids.mapNotNull { ModelAssembler.buildCollectionDetail(it, collectionsByUuid, usersByUuid) })
                    } catch (e: Exception) {
                        return null
                    }
                }

                "collection_leaderboards" -> {
                    val leaderBoardBean = JSON.parseObject(data, LeaderBoardFeed::class.java)
                    try {
                        leaderBoardsByUuid.putAll(leaderBoardBean.leaderBoards.associateBy { it.uuid })
                        // associateBy keeps the last item for each leaderBoardUuid, so each leader
                        // board maps to a single item.
                        leaderBoardItemsByUuid.putAll(leaderBoardBean.leaderBoardItems.associateBy { it.leaderBoardUuid })
                        // Each entry is assembled from the leader board maps together with the
                        // shared collection and user maps.
                        return Section.LeaderBoard(leaderBoardBean.page.list.mapNotNull { ModelAssembler.buildLeaderBoardDetail(it, leaderBoardsByUuid, leaderBoardItemsByUuid, collectionsByUuid, usersByUuid) })
                    } catch (e: Exception) {
                        return null
                    }
                }

                "recommend_collections" -> {
                    val recommendCollectionUuidsJSON = JSON.parseObject(data).getString("recommend_collection_uuids")
                    if (recommendCollectionUuidsJSON == null) return null
                    try {
                        val recommendCollectionUuids = JSON.parseObject(recommendCollectionUuidsJSON, UuidPage::class.java).list
                        return Section.RecommendCollection(recommendCollectionUuids.mapNotNull { ModelAssembler.buildCollectionDetail(it, collectionsByUuid, usersByUuid) })
                    } catch (e: Exception) {
                        return null
                    }
                }

                "banner" -> {
                    var bannerUuid = JSON.parseObject(data).getString("banner_op_slots")
                    if (bannerUuid == null) return null
                    try {
                        // The slot value is parsed as a JSON array of ShareInfo and passed on
                        // as-is.
                        val list = JSON.parseArray(bannerUuid, ShareInfo::class.java)
                        return Section.Banner(list)
                    } catch (e: Exception) {
                        return null
                    }
                }

                "multiple_lucky_board" -> {
                    val luckyBoard = JSON.parseObject(data, AdPlacement::class.java)
                    var model:FeedAdComposite? = null
                    // model is read right after loadFeedAds returns, so a section is built only
                    // when the callback runs before that return.
                    feedAdLoader.loadFeedAds(luckyBoard) { adModel ->
                        model = adModel
                    }
                    // No section when the loader handed back no ad
                    if(model == null){
                        return null
                    }
                    // Any renderMode other than "portrait", null included, yields the landscape
                    // section.
                    return if (luckyBoard.renderMode == "portrait") Section.AdPortrait(model!!) else Section.AdLandscape(model!!)
                }

                else -> return null
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    companion object{

    }
}
