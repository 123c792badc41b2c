/*
 * Turns collection search API responses into pages of CollectionWriter items. Each response's
 * collections and users are merged into maps that last as long as the repository, so entries are
 * built against everything seen so far. The latest jumpToCollection flag is left readable for the
 * caller.
 */
package live.kuaidian.tv.ui.search.result.searchlist.collection

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.search.CollectionSearchResult
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.CollectionSearchApi
import java.util.Collections
import java.util.HashMap

class SearchCollectionRepository {
    private val userMap = Collections.synchronizedMap(HashMap<String, UserProfile>(40))
    private val collectionMap = Collections.synchronizedMap(HashMap<String, Collection2>(40))

    /**
     * Runs inside the Single's map, so jumpToCollection is set before the subscriber sees the
     * page. mapNotNull drops any entry that ModelAssembler cannot build.
     */
    private fun processData(response: CollectionSearchResult): PageResult<List<CollectionWriter>> {
        jumpToCollection = response.jumpToCollection
        val collections = response.collections
        // Keyed by uuid, so a later collection with a duplicate uuid replaces the earlier one.
        collectionMap.putAll(collections.associateBy { c -> c.uuid })
        val users = response.users
        userMap.putAll(users.toUserMap())
        val writers = response.page.list.mapNotNull { sp ->
            ModelAssembler.buildCollectionDetail(sp, collectionMap, userMap)
        }
        return PageResult(writers, response.page.cursor, response.page.hasMore)
    }

    /**
     * Overwritten by every response, so it describes only the most recent page.
     */
    var jumpToCollection = false

    fun search(keyword: String, cursor: String?): Single<PageResult<List<CollectionWriter>>> {
        return CollectionSearchApi.searchCollections(keyword, cursor)
            .map { processData(it) }
    }
}
