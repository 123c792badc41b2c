/*
 * Loads boost-leaderboard pages for one leaderboard type and turns each page's list of role uuids
 * into models that carry the role and its gap to the entry ranked just above it. Roles from every
 * response are merged into a shared cache before the uuid list is resolved. The companion holds
 * the tab order used by the tab fragment and can split a page into its first three entries and the
 * rest.
 */
package live.kuaidian.tv.ui.role.leaderboard

import android.os.Bundle
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.collection.rolepage.CollectionRolePage
import live.kuaidian.tv.network.api.CollectionRoleApi
import java.util.Collections
import java.util.HashMap

/**
 * @描述 角色榜单仓库
 */
class RoleLeaderBoardRepository(arguments: Bundle?) {

    /**
     * Comes from the "bundle_type" argument and defaults to monthly; any value other than the two
     * type strings gives a gap of 0.
     */
    var type = arguments?.getString("bundle_type") ?: TYPE_MONTH

    companion object {
        /**
         * Order matters: tab index 0 is monthly and 1 is total.
         */
        val tagArray = arrayOf(TYPE_MONTH, TYPE_TOTAL)

        const val TYPE_MONTH = "monthly"
        const val TYPE_TOTAL = "total"

        // 将 List<RoleBoostValueModel> 拆分为 top3 + 其他
        fun splitTopThree(page: PageResult<List<RoleBoostValueModel>>): Pair<PageResult<List<RoleBoostValueModel>>?, PageResult<List<RoleBoostValueModel>>> {
            val list = page.data
            // For 5 items, top3 holds items 0 to 2 with no cursor or next page, and others holds
            // items 3 and 4 with the original cursor; for an empty page top3 is null.
            val top3 = list.take(3).let {
                if (it.isNotEmpty()) PageResult(it.toList(), null, false) else null
            }
            val others = PageResult(list.drop(3), page.cursor, page.hasMore)
            return top3 to others
        }
    }


    /**
     * Grows across pages and is never cleared, so a later page can still resolve roles.
     */
    private val roleCache = Collections.synchronizedMap(HashMap<String, CollectionRole>(40))

    fun fetchPage(cursor: String?) = CollectionRoleApi
        .getBoostLeaderboard(type, cursor).map { processData(it) }


    private fun processData(response: CollectionRolePage): PageResult<List<RoleBoostValueModel>> {
        // Must run before the lookups below so that this response's roles resolve.
        roleCache.putAll(response.roles.associateBy { it.uuid })
        val currCollectionRoleList = response.page.list
            .mapIndexedNotNull { index, uuid ->
                val currRole = roleCache[uuid] ?: return@mapIndexedNotNull null // 数据异常
                // The first entry of every page, not just the first page, gets -1.
                if (index == 0) return@mapIndexedNotNull RoleBoostValueModel(type, currRole, -1) // 第一个不能计算差值
                val prevRole = roleCache[response.page.list[index - 1] ?: ""]
                    ?: return@mapIndexedNotNull null // 数据异常
                val diffCount = when (type) {
                    // Previous 500 and current 320 give a gap of 180.
                    TYPE_MONTH -> prevRole.monthlyBoostValue - currRole.monthlyBoostValue
                    TYPE_TOTAL -> prevRole.totalBoostValue - currRole.totalBoostValue
                    else -> 0L
                }
                RoleBoostValueModel(type, currRole, diffCount)
            }
        return PageResult(currCollectionRoleList, response.page.cursor, response.page.hasMore)
    }

    data class RoleBoostValueModel(
        val type: String,
        val role: CollectionRole,
        val diffCount: Long, // 第一个不存在差值， 值为 -1
    )
}
