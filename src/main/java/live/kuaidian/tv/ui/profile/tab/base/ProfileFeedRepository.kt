/*
 * Base repository for profile feeds: subclasses implement fetchPage for targetUserUuid, and
 * parseFeedPage turns a subscribed-collection feed response into a page of UserCollectionModel.
 * Collections and users from every parsed page are merged into two synchronized maps that persist
 * across pages, so items on a later page can resolve against entries from earlier ones.
 */
package live.kuaidian.tv.ui.profile.tab.base

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.model.toUserMap
import java.util.Collections

abstract class ProfileFeedRepository<Response, RESULT> {
    /**
     * Keyed by collection uuid; entries are added or overwritten, never removed here.
     */
    private val collections = Collections.synchronizedMap(hashMapOf<String, Collection2>())
    private val users = Collections.synchronizedMap(hashMapOf<String, UserProfile>())

    var targetUserUuid: String = ""

    /**
     * True only for a non-empty target equal to the logged-in user's uuid; with no session user it
     * is false.
     */
    val isHostUser: Boolean get() = targetUserUuid.isNotEmpty() && targetUserUuid == UserSession.getInstance().user?.uuid

    abstract fun fetchPage(cursor: String?): Single<PageResult<List<RESULT>>>

    fun parseFeedPage(response: SubscribedCollectionFeed): PageResult<List<UserCollectionModel>> {
        collections.putAll(response.collections.associateBy { it.uuid })
        users.putAll(response.users.toUserMap())
        val unreadStoriesCount = response.unreadStoriesCount.orEmpty()
        // Items the assembler cannot build are dropped; each kept item takes its unread count from
        // the response, or 0 when absent, so a map {x: 3} gives x 3 and y 0.
        val items = response.page.list.mapNotNull { rawItem ->
            ModelAssembler.buildCollectionDetail(rawItem, collections, users)?.let {
                UserCollectionModel(it, unreadStoriesCount[rawItem] ?: 0)
            }
        }
        // The cursor and hasMore flag are copied from the response page.
        return PageResult(items, response.page.cursor, response.page.hasMore)
    }

}
