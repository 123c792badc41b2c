/*
 * Supplies the liked tab's pages. Each fetchPage call asks UserApi2 for the collections liked by
 * targetUserUuid at the given page cursor. It turns the response into a PageResult of collection
 * models through the inherited parseFeedPage.
 */
package live.kuaidian.tv.ui.profile.tab.liked

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.network.api.UserApi2
import live.kuaidian.tv.ui.profile.tab.base.ProfileFeedRepository

class LikedCollectionLoader :
    ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel>() {

    override fun fetchPage(page: String?): Single<PageResult<List<UserCollectionModel>>> {
        return UserApi2.getLikedCollections(
            targetUserUuid,
            page
        )
            .map(::parseFeedPage)
    }
}
