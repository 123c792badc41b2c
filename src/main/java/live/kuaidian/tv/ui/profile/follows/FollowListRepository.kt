/*
 * Loads one user's followings or followers page by page and turns each server page into a list of
 * profiles for a paging adapter. The constructor reads the list kind and user id from a Bundle
 * built by the companion's factory methods. fetchPage picks the API call for that kind, and
 * processData merges each response's user records into a shared, synchronized cache before
 * resolving the page's entries against it.
 */
package live.kuaidian.tv.ui.profile.follows

import android.os.Bundle
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.config2.UserPage
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.UserApi2
import java.util.Collections
import java.util.HashMap

class FollowListRepository(bundle: Bundle) {
    /**
     * A missing kind defaults to followings, and a missing id becomes an empty string.
     */
    var type = bundle.getString(BUNDLE_TYPE) ?: TYPE_FOLLOWING
    val userUuid = bundle.getString(BUNDLE_UUID) ?: ""
    private val usersByUuid: MutableMap<String, UserProfile> =
            Collections.synchronizedMap(HashMap<String, UserProfile>(40))

    /**
     * This is evaluated once at construction, so reassigning type later does not change the title,
     * and unknown kinds get an empty title.
     */
    val screenTitle = when (type) {
        TYPE_FOLLOWING -> App.context.getString(R.string.follow)
        TYPE_FANS -> App.context.getString(R.string.fans)
        else -> ""
    }

    fun fetchPage(cursor: String?): Single<PageResult<List<UserProfile>>> {
        return when (type) {
            TYPE_FOLLOWING -> UserApi2.getFollowings(userUuid, cursor).map { processData(it) }
            TYPE_FANS -> UserApi2.getFollowers(userUuid, cursor).map { processData(it) }
            else -> Single.error(IllegalStateException())
        }
    }

    private fun processData(response: UserPage): PageResult<List<UserProfile>> {
        usersByUuid.putAll(response.users.toUserMap())
        // Entries with no profile in the cache are dropped, so a page can come back shorter than
        // the list the server sent.
        val list = response.page.list.mapNotNull(usersByUuid::get)
        return PageResult(list, response.page.cursor, response.page.hasMore)
    }

    companion object ArgsFactory {

        private const val BUNDLE_TYPE = "bundle_type"

        private const val BUNDLE_UUID = "bundle_uuid"

        private const val TYPE_FOLLOWING = "TYPE_FOLLOWING"

        private const val TYPE_FANS = "TYPE_FANS"

        fun createFollowingArgs(userUuid: String): Bundle {
            return Bundle().apply {
                putString(BUNDLE_UUID, userUuid)
                putString(BUNDLE_TYPE, TYPE_FOLLOWING)
            }
        }

        fun createFansArgs(userUuid: String): Bundle {
            return Bundle().apply {
                putString(BUNDLE_UUID, userUuid)
                putString(BUNDLE_TYPE, TYPE_FANS)
            }
        }

    }

}
