/*
 * Fetches leaderboard data and indexes collections, users, boards and board items by uuid. From
 * these indexes it builds, for each listed board, the collections that can be resolved. It also
 * holds the selection state: the chosen board, the ordered board list and the position within that
 * board. currentCollectionList and currentCollection are derived from this state.
 */
package live.kuaidian.tv.ui.leaderboard

import android.os.Bundle
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection4.LeaderBoardItem
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.leaderboard.LeaderBoard
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.DiscoveryApi
import java.util.Collections
import java.util.HashMap

class LeaderboardRepository(bundle: Bundle?) {

    /**
     * If non-empty, this selects the initial board, but only when that board gets at least one
     * collection.
     */
    private val mBundleUUID: String? = bundle?.getString("bundle_uuid")

    var selectLeaderBoard: CollectionTopic? = null
    /**
     * Entries from every response are merged in and never removed.
     */
    private val collectionsByUuid = Collections.synchronizedMap(HashMap<String, Collection2>(40))
    private val usersByUuid = Collections.synchronizedMap(HashMap<String, UserProfile>(40))
    private val leaderBoardsByUuid = Collections.synchronizedMap(HashMap<String, CollectionTopic>(40))
    /**
     * Keyed by owning board uuid, so duplicate items for one board keep only the last.
     */
    private val leaderBoardItemsByUuid = Collections.synchronizedMap(HashMap<String, LeaderBoardItem>(40))
    private val collectionsByLeaderBoard = Collections.synchronizedMap(HashMap<String, List<CollectionWriter>>())

    val leaderBoardList = mutableListOf<CollectionTopic>()
    /**
     * -1 means no position yet, so currentCollection is null.
     */
    var currentCollectionPosition = -1

    val currentCollectionList: List<CollectionWriter>?
        get() = selectLeaderBoard?.let {
            collectionsByLeaderBoard[it.uuid]
        }

    val currentCollection: CollectionWriter?
        get() = currentCollectionList?.getOrNull(currentCollectionPosition)

    fun fetchLeaderBoards() = DiscoveryApi.getLeaderboards().map { processResponse(it) }

    private fun processResponse(response: LeaderBoard) {
        collectionsByUuid.putAll(response.collections.map { it.uuid to it }.toMap())
        usersByUuid.putAll(response.users.toUserMap())
        leaderBoardsByUuid.putAll(response.leaderBoards.map { it.uuid to it }.toMap())
        leaderBoardItemsByUuid.putAll(response.leaderBoardItems.map { it.leaderBoardUuid to it }.toMap())

        // Only leader boards with at least one resolvable collection are listed
        val tempResult = mutableListOf<CollectionTopic>()
        // Example: page list [A, B, C] where B builds nothing and the bundle uuid is C gives
        // leaderBoardList [A, C] with C selected.
        for (uuid in response.page.list) {
            leaderBoardsByUuid[uuid]?.let { leaderBoard ->
                leaderBoardItemsByUuid[uuid]?.let {
                    val collections = mutableListOf<CollectionWriter>()
                    for (itemInfo in it.page.list) {
                        // Items that cannot be assembled from the indexed collections and users
                        // are skipped.
                        ModelAssembler.buildCollectionDetail(itemInfo, collectionsByUuid, usersByUuid)?.let {
                            collections += it
                        }
                    }
                    if (collections.isNotEmpty()) {
                        collectionsByLeaderBoard[uuid] = collections
                        if (!mBundleUUID.isNullOrEmpty() && leaderBoard.uuid == mBundleUUID) {
                            selectLeaderBoard = leaderBoard
                        }
                        tempResult += leaderBoard
                    }
                }
            }
        }
        // A board already selected, by an earlier fetch or the bundle match, is kept; otherwise
        // the first listed board, or null.
        if (selectLeaderBoard == null) {
            selectLeaderBoard = tempResult.getOrNull(0)
        }
        leaderBoardList.clear()
        leaderBoardList.addAll(tempResult)
    }

    fun updateCollectionPosition(position: Int): Boolean {
        // Returns true only on a real change, letting callers skip redundant view updates.
        if (currentCollectionPosition != position) {
            currentCollectionPosition = position
            return true
        }
        return false
    }
}
