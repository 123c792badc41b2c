/*
 * Supplies the subscribed tab's pages by calling UserApi.getSubscribedCollections with only the
 * page cursor. Unlike the other loaders, it puts no targetUserUuid into the request. parseFeedPage
 * turns each response into a PageResult.
 */
package live.kuaidian.tv.ui.profile.tab.subscribed

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.ui.profile.tab.base.ProfileFeedRepository

class SubscribedCollectionLoader :
    ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel>() {

    override fun fetchPage(page: String?): Single<PageResult<List<UserCollectionModel>>> {
        return UserApi
            .getSubscribedCollections(page)
            .map(::parseFeedPage)
    }
}
