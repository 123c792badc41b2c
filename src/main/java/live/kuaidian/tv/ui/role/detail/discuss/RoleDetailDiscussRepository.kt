/*
 * Loads one page of a role's discussions from the API and turns the response into discussion list
 * items. The role and collection uuids are read from the bundle at construction. fetchPage maps
 * the API result through buildPage, which builds uuid lookup maps and assembles items through
 * toDiscussItems. Only the first page, where the cursor is null, gets the hot section and section
 * headers. The recent list's cursor and hasMore drive further paging.
 */
package live.kuaidian.tv.ui.role.detail.discuss

import android.os.Bundle
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.model.discussion.DiscussionHome
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.CollectionRoleApi
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.page.DiscussPageItem

class RoleDetailDiscussRepository(bundle: Bundle) {

    /**
     * Throws as soon as the object is constructed if either key is missing.
     */
    val roleUuid = bundle.getString("bundle_uuid")
        ?: throw NullPointerException("roleUuid empty")
    val collectionUuid = bundle.getString("bundle_collection_uuid")
        ?: throw NullPointerException("collectionUuid empty")

    private fun toDiscussItems(
        discussUuidList: List<String>,
        discussionMap: Map<String, Discussion>,
        userMap: Map<String, UserProfile>,
        roleMap: Map<String, CollectionRole>,
    ): List<DiscussPageItem> {
        // mapNotNull drops any uuid that buildDiscussDetail cannot assemble and keeps the input
        // order. For example, three uuids with one unresolvable produce two items.
        return discussUuidList.mapNotNull { discussUuid ->
            ModelAssembler
                .buildDiscussDetail(
                    discussUuid = discussUuid,
                    discussMap = discussionMap,
                    userMap = userMap,
                    roleMap = roleMap,
                )
                ?.let(DiscussPageItem::Discuss)
        }
    }

    /**
     * A null cursor requests the first page, and buildPage uses that same cursor to decide whether
     * to add the hot section.
     */
    fun fetchPage(cursor: String?): Single<PageResult<List<DiscussPageItem>>> {
        return CollectionRoleApi
            .getRoleDiscussions(roleUuid, cursor)
            .map { buildPage(cursor, it) }
    }

    private fun buildPage(
        cursor: String?,
        discussionHome: DiscussionHome,
    ): PageResult<List<DiscussPageItem>> {
        val userMap = discussionHome.users.toUserMap()
        val discussionMap = discussionHome.discussions.associateBy(Discussion::uuid)
        val roleMap = discussionHome.roles.associateBy(CollectionRole::uuid)
        val newPage = arrayListOf<DiscussPageItem>()

        // The hot section and the section headers only belong to the first page.
        if (null == cursor) {
            val hotPage = discussionHome.hotPage
            val hotItems = toDiscussItems(
                discussUuidList = hotPage.list,
                discussionMap = discussionMap,
                userMap = userMap,
                roleMap = roleMap,
            )
            // The header is added only when at least one hot item was assembled, so an empty hot
            // list shows no header.
            if (hotItems.isNotEmpty()) {
                newPage.add(DiscussPageItem.HotSectionHeader)
            }
            newPage.addAll(hotItems)
        }

        val recentPage = discussionHome.recentPage
        val recentItems = toDiscussItems(
            discussUuidList = recentPage.list,
            discussionMap = discussionMap,
            userMap = userMap,
            roleMap = roleMap,
        )

        // For a first page with 0 hot and 3 recent items, the result is [LatestSectionHeader, 3
        // items]. For a later page with 3 recent items, it is just the 3 items.
        if (null == cursor && recentItems.isNotEmpty()) {
            newPage.add(DiscussPageItem.LatestSectionHeader)
        }
        newPage.addAll(recentItems)

        // The next cursor and hasMore come only from the recent list, because the hot list is not
        // paged.
        return PageResult(
            newPage,
            recentPage.cursor,
            recentPage.hasMore,
        )
    }
}
