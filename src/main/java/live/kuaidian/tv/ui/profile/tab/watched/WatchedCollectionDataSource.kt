/*
 * Loads pages of watched collections by calling the user API and turning each response into a page
 * result through the base repository's parsing.
 */
package live.kuaidian.tv.ui.profile.tab.watched

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.ui.profile.tab.base.ProfileFeedRepository

class WatchedCollectionDataSource : ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel>() {

    /**
     * The control token, null included, goes to the API unchanged; errors from the Single pass
     * through without handling.
     */
    override fun fetchPage(controlToken: String?): Single<PageResult<List<UserCollectionModel>>> {
        return UserApi.getWatchedCollections(controlToken).map {
            parseFeedPage(it)
        }
    }

}
