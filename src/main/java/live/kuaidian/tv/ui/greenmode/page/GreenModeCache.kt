/*
 * Loads pages of a discovery feed and turns each typed entry into a display section, keeping
 * lookup tables of collections, users, leaderboards and leaderboard items that grow across pages.
 * loadPage fetches a page and maps it through processResponse, which first merges the page's
 * collections and users into the tables and only then parses entries, because parseItem resolves
 * uuids against those tables. Entries that cannot be parsed or resolved are dropped rather than
 * failing the page.
 */
package live.kuaidian.tv.ui.greenmode.page

import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection4.LeaderBoardFeed
import live.kuaidian.tv.model.collection4.LeaderBoardItem
import live.kuaidian.tv.model.collection4.RefreshableCollectionFeed
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.payload.TypedPayload
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.model.paging.UuidPage
import live.kuaidian.tv.model.share.ShareInfo
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.DiscoveryApi
import java.util.Collections
import java.util.HashMap

class GreenModeCache {
    /**
     * Synchronized maps sized for 40 entries; nothing in this class removes entries, so uuids from
     * earlier pages stay resolvable on later pages.
     */
    private val collections = Collections.synchronizedMap(HashMap<String, Collection2>(40))
    private val users = Collections.synchronizedMap(HashMap<String, UserProfile>(40))
    private val leaderBoards = Collections.synchronizedMap(HashMap<String, CollectionTopic>(40))
    private val leaderBoardItems = Collections.synchronizedMap(HashMap<String, LeaderBoardItem>(40))

    /**
     * The mapping runs inside the Single, so the tables are updated before a subscriber sees the
     * result, and any network error reaches the subscriber unchanged.
     */
    fun loadPage(cursor: String?): Single<PageResult<List<Section>>> {
        return DiscoveryApi.getGreenCollections(cursor)
            .map { processResponse(it) }
    }

    private fun processResponse(response: RefreshableCollectionFeed): PageResult<List<Section>> {
        // associateBy keeps the last collection for a repeated uuid, and putAll overwrites entries
        // from earlier pages with the same uuid.
        collections.putAll(response.collections.associateBy { item -> item.uuid })
        users.putAll(response.users.toUserMap())
        // Must follow the two putAll calls above so lookups see this page's data; mapNotNull means
        // the result can hold fewer sections than the feed list.
        val items = response.page.list.mapNotNull { parseItem(it) }
        // The cursor and hasMore flag pass through untouched for the pager to request the next
        // page.
        return PageResult(items, response.page.cursor, response.page.hasMore)
    }

    // Builds a section from a typed feed entry; unknown types or malformed data yield null.
    private fun parseItem(item: TypedPayload): Section? {
        if (item.data.isNullOrEmpty()) return null
        try {
            return when (item.type) {
                "banner" -> {
                    // A missing key makes getString return null, and the elvis return exits
                    // parseItem with null for the whole entry.
                    val slotContent =
                        item.data.let { json -> JSON.parseObject(json) }.getString("banner_op_slots")
                            ?: return null
                    // The inner catch confines a malformed slot array to a null section instead of
                    // reaching the outer handler.
                    try {
                        Section.Banner(JSON.parseArray(slotContent, ShareInfo::class.java))
                    } catch (e: Exception) {
                        null
                    }
                }

                "collection" -> {
                    val uuid =
                        item.data.let { json -> JSON.parseObject(json) }.getString("collection_uuid")
                            ?: return null
                    // The lookup uses the tables filled in processResponse; an unresolvable uuid
                    // drops the entry.
                    val collection =
                        ModelAssembler.buildCollectionDetail(uuid, collections, users) ?: return null
                    Section.Collection(collection)
                }

                "collection_leaderboards" -> {
                    // This parse sits outside the inner try, so bad JSON here is caught by the
                    // outer handler and also yields null.
                    val leaderBoardModel =
                        item.data.let { json -> JSON.parseObject(json, LeaderBoardFeed::class.java) }
                    val leaderBoardSection = try {
                        // Boards are merged into the shared tables before building, so later pages
                        // can still resolve them.
                        leaderBoards.putAll(leaderBoardModel.leaderBoards.associateBy { it.uuid })
                        // Keyed by board uuid, so when several items share one board only the last
                        // one is kept.
                        leaderBoardItems.putAll(leaderBoardModel.leaderBoardItems.associateBy { it.leaderBoardUuid })
                        val boardUuids = leaderBoardModel.page.list
                        // Boards that fail to build are skipped; if none build, the section still
                        // appears with an empty list rather than null.
                        Section.LeaderBoard(boardUuids.mapNotNull {
                            ModelAssembler.buildLeaderBoardDetail(
                                it,
                                leaderBoards,
                                leaderBoardItems,
                                collections,
                                users
                            )
                        })
                    } catch (e: Exception) {
                        null
                    }
                    leaderBoardSection
                }

                "hot_collections" -> {
                    // The slot value is itself a JSON string, parsed again below as a UuidPage.
                    val hotCollectionSlotContent =
                        item.data.let { json -> JSON.parseObject(json) }.getString("hot_collection_uuids")
                            ?: return null
                    // The entry JSON is parsed a second time just for the title; a missing title
                    // becomes an empty one.
                    val title =
                        item.data.let { json -> JSON.parseObject(json) }.getString("title") ?: ""
                    val hotCollection = try {
                        val hotCollectionUuids =
                            JSON.parseObject(hotCollectionSlotContent, UuidPage::class.java).list
                        Section.HotCollection(
                            title,
                            hotCollectionUuids.mapNotNull {
                                ModelAssembler.buildCollectionDetail(
                                    it,
                                    collections,
                                    users
                                )
                            })
                    } catch (e: Exception) {
                        null
                    }
                    hotCollection
                }

                "hot_collections_vertical" -> {
                    // Handled exactly like hot_collections, differing only in the section type
                    // produced.
                    val hotCollectionSlotContent =
                        item.data.let { json -> JSON.parseObject(json) }.getString("hot_collection_uuids")
                            ?: return null
                    val title =
                        item.data.let { json -> JSON.parseObject(json) }.getString("title") ?: ""
                    val hotCollectionVertical = try {
                        val hotCollectionUuids =
                            JSON.parseObject(hotCollectionSlotContent, UuidPage::class.java).list
                        Section.HotCollectionVertical(
                            title,
                            hotCollectionUuids.mapNotNull {
                                ModelAssembler.buildCollectionDetail(
                                    it,
                                    collections,
                                    users
                                )
                            })
                    } catch (e: Exception) {
                        null
                    }
                    hotCollectionVertical
                }

                "recommend_collections" -> {
                    // Same pattern as the hot collection branches, but this section carries no
                    // title.
                    val recommendCollectionSlotContent =
                        item.data.let { json -> JSON.parseObject(json) }.getString("recommend_collection_uuids")
                            ?: return null
                    val recommendCollection = try {
                        val recommendCollectionUuids =
                            JSON.parseObject(recommendCollectionSlotContent, UuidPage::class.java).list
                        Section.RecommendCollection(
                            recommendCollectionUuids.mapNotNull {
                                ModelAssembler.buildCollectionDetail(
                                    it,
                                    collections,
                                    users
                                )
                            })
                    } catch (e: Exception) {
                        null
                    }
                    recommendCollection
                }

                else -> null
            }
        } catch (e: Exception) {
        }
        // Reached for any exception thrown outside the inner catch blocks; the empty catch
        // discards it so one bad entry never fails the page.
        return null
    }
}
