/*
 * Turns a role id stored in a Bundle into pages of CollectionRole items. createArguments writes
 * the id and the constructor reads it back. fetchRolePage calls CollectionRoleApi with that id and
 * a cursor, then maps each RolePage into a PageResult. While mapping, it updates follow states
 * that UserFlagCache already holds.
 */
package live.kuaidian.tv.ui.profile.role

import android.os.Bundle
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.connectivity.UserFlagCache
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.collection2.RolePage
import live.kuaidian.tv.network.api.CollectionRoleApi

class RolePageRepository(bundle: Bundle) {

    private val roleUuid: String = bundle.getString(BUNDLE_UUID) ?: ""

    /**
     * A null cursor is passed straight through to the API. The cursor in the returned PageResult
     * is response.page.cursor.
     */
    fun fetchRolePage(cursor: String?): Single<PageResult<List<CollectionRole>>> {
        return CollectionRoleApi.getFollowingCollections(roleUuid, cursor)
            .map(::mapRolePage)
    }

    private fun mapRolePage(response: RolePage): PageResult<List<CollectionRole>> {
        // Roles without a uuid are dropped. If two roles share a uuid, toMap keeps the later one.
        val rolesByUuid = response.roles.mapNotNull { role ->
            val uuid = role.uuid ?: return@mapNotNull null
            // Bring a cached follow state in line with the server's
            val followCache = UserFlagCache.instance
            val cachedFollowState = followCache.get(uuid)
            // Only uuids already in the cache are rewritten, and only when they differ, so a role
            // never seen before adds no entry.
            if (cachedFollowState != null && cachedFollowState != role.isFollowed) {
                followCache.put(uuid, role.isFollowed)
            }
            uuid to role
        }.toMap()
        return PageResult(
            response.page.list.mapNotNull(rolesByUuid::get),
            response.page.cursor,
            response.page.hasMore
        )
    }

    companion object RolePageArgs {

        private const val BUNDLE_UUID = "bundle_uuid"

        fun createArguments(roleUuid: String) = Bundle().apply {
            putString(BUNDLE_UUID, roleUuid)
        }
    }
}
