/*
 * Supplies the published tab's pages. Each fetchPage call requests targetUserUuid's collections
 * from UserApi2.getCollections for the given page cursor. The inherited parseFeedPage turns the
 * response into a PageResult of collection models.
 */
package live.kuaidian.tv.ui.profile.tab.published

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection4.SubscribedCollectionFeed
import live.kuaidian.tv.model.collection3.UserCollectionModel
import live.kuaidian.tv.network.api.UserApi2
import live.kuaidian.tv.ui.profile.tab.base.ProfileFeedRepository

class PublishedCollectionLoader :
    ProfileFeedRepository<SubscribedCollectionFeed, UserCollectionModel>() {

    override fun fetchPage(page: String?): Single<PageResult<List<UserCollectionModel>>> {
        return UserApi2.getCollections(
            targetUserUuid,
            page
        )
            .map(::parseFeedPage)
    }
}
