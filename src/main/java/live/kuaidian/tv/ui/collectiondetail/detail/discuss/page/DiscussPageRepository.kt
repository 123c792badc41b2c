/*
 * Loads one page of a collection's discussions from CollectionApi and flattens it into list rows.
 * The response carries uuid lists for a hot page and a recent page, plus lookup tables of
 * discussions, users and roles. ModelAssembler resolves each uuid against those tables, and uuids
 * it cannot build are dropped. Paging follows only the recent page's cursor and hasMore.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.page

import android.os.Bundle
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.model.discussion.DiscussionHome
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.CollectionApi

class DiscussPageRepository(bundle: Bundle) {
    /**
     * Defaults to "" when the argument is absent; the fragment replaces it with the activity's
     * uuid.
     */
    var collectionUuid: String = bundle.getString("bundle_collection_uuid") ?: ""
    /**
     * A missing type fails at construction rather than at fetch time.
     */
    val type: String = bundle.getString("bundle_type")
        ?: throw NullPointerException("type cannot be null")
    /**
     * Derived once from type at construction.
     */
    var isAuthorTab: Boolean = type == "author_only"

    fun fetchDiscussions(cursor: String?): Single<PageResult<List<DiscussPageItem>>> {
        // The type is passed to the API unchanged; on success each response is converted by
        // mapResponse with the same cursor.
        return CollectionApi.getCollectionDiscussions(collectionUuid, cursor, type).map(
            Function<DiscussionHome, PageResult<List<DiscussPageItem>>> { disPage ->
                mapResponse(cursor, disPage)
            }
        )
    }

    private fun mapResponse(cursor: String?, response: DiscussionHome): PageResult<List<DiscussPageItem>> {
        val userMap: Map<String, UserProfile> = response.users.toUserMap()
        // For duplicate uuids, associateBy keeps the last element.
        val discussMap: Map<String, Discussion> = response.discussions.associateBy { it.uuid }
        val roleMap: Map<String, CollectionRole> = response.roles.associateBy { it.uuid }

        val result = mutableListOf<DiscussPageItem>()
        // the hot section and the section headers only belong to the first page
        if (cursor == null) {
            val hotDiscussions = response.hotPage.list.toDiscussItems(
                discussMap = discussMap,
                userMap = userMap,
                roleMap = roleMap,
            )
            // The hot header is added only when at least one hot discussion was built. For
            // example, a first page with 0 hot and 5 recent discussions yields
            // [LatestSectionHeader, 5 Discuss rows].
            if (hotDiscussions.isNotEmpty()) {
                result.add(DiscussPageItem.HotSectionHeader)
            }
            result.addAll(hotDiscussions)
        }
        val reDiscussions = response.recentPage.list.toDiscussItems(
            discussMap = discussMap,
            userMap = userMap,
            roleMap = roleMap,
        )
        if (cursor == null && reDiscussions.isNotEmpty()) {
            result.add(DiscussPageItem.LatestSectionHeader)
        }
        result.addAll(reDiscussions)
        // The next cursor and hasMore come from recentPage only, so later pages carry only recent
        // discussions.
        return PageResult(result, response.recentPage.cursor, response.recentPage.hasMore)
    }

    private fun List<String>.toDiscussItems(
        discussMap: Map<String, Discussion>,
        userMap: Map<String, UserProfile>,
        roleMap: Map<String, CollectionRole>,
    ): List<DiscussPageItem> {
        val discussions = mutableListOf<DiscussPageItem>()
        // Keeps the order of the uuid list. A null from the assembler is skipped, so a page can
        // have fewer rows than uuids.
        forEach { uuid: String ->
            val discussComposite: CollectionMember? = ModelAssembler.buildDiscussDetail(uuid, discussMap, userMap, roleMap)
            if (discussComposite != null) {
                discussions.add(DiscussPageItem.Discuss(discussComposite))
            }
        }
        return discussions
    }

}
