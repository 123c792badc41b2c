/*
 * Wraps the collection endpoints. Each public method builds a request from ApiUrls.createRequest
 * with the collection uuid placed into the path, runs it through HttpExecutor.execute, and maps
 * the Response with a private helper that calls ResponseParser.parseData for the expected model
 * type. Reads use GET, while subscribe and unsubscribe use buildFormPost. The discussion list also
 * attaches an optional cursor and a required filter as form parameters. Only the two discussion
 * calls compose RxSchedulers.withRetry() onto the chain, and no state is shared between calls.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.model.collection4.CollectionDetail
import live.kuaidian.tv.model.collection4.CollectionRedirect
import live.kuaidian.tv.model.collection4.RecommendedCollectionFeed
import live.kuaidian.tv.model.discussion.DiscussionHome
import live.kuaidian.tv.model.discussion.DiscussionTabs
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

/**
 * 合集相关接口
 */
object CollectionApi {

    /**
     * 获取合集详情
     *
     * @param collectionUuid 合集 uuid
     */
    @JvmStatic
    fun getCollection(collectionUuid: String): Single<CollectionDetail> {
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/collections/$collectionUuid").get())
            .map { toCollection(it) }
    }

    @JvmStatic
    private fun toCollection(response: Response) = ResponseParser.parseData(response, CollectionDetail::class.java)

    /**
     * 获取推荐合集
     *
     * @param collectionUuid 合集 uuid
     */
    @JvmStatic
    fun getRecommendedCollections(collectionUuid: String): Single<RecommendedCollectionFeed> {
        // This path uses the singular collection segment, like subscribe and unsubscribe, while
        // the detail and discussion paths use the plural collections.
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/collection/$collectionUuid/recommend_collection")
                .get()
        )
            .map { toRecommendedCollections(it) }
    }

    @JvmStatic
    private fun toRecommendedCollections(response: Response) =
        ResponseParser.parseData(response, RecommendedCollectionFeed::class.java)

    /**
     * 订阅合集
     *
     * @param collectionUuid 合集 uuid
     */
    @JvmStatic
    fun subscribeCollection(collectionUuid: String): Single<CollectionRedirect> {
        // No form parameters are set before buildFormPost, so the collection is identified only by
        // the uuid in the path.
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/collection/$collectionUuid/subscribe")
                .buildFormPost()
        )
            .map { toSubscribeResult(it) }
    }

    @JvmStatic
    private fun toSubscribeResult(response: Response) =
        ResponseParser.parseData(response, CollectionRedirect::class.java)

    /**
     * 取消订阅合集
     *
     * @param collectionUuid 合集 uuid
     */
    @JvmStatic
    fun unsubscribeCollection(collectionUuid: String): Single<CollectionRedirect> {
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/collection/$collectionUuid/unsubscribe")
                .buildFormPost()
        )
            .map { toUnsubscribeResult(it) }
    }

    /**
     * Subscribe and unsubscribe both parse into CollectionRedirect, so callers can handle either
     * result the same way.
     */
    @JvmStatic
    private fun toUnsubscribeResult(response: Response) =
        ResponseParser.parseData(response, CollectionRedirect::class.java)

    /**
     * 获取合集讨论
     *
     * @param collectionUuid 合集 uuid
     * @param cursor         游标
     * @param filter        筛选条件
     */
    @JvmStatic
    fun getCollectionDiscussions(
        collectionUuid: String, cursor: String?, filter: String
    ): Single<DiscussionHome> {
        val formParams = FormParams()
        // Null and empty cursors are treated alike: neither adds a cursor field. The filter is
        // added every time, even when it is an empty string.
        if (!cursor.isNullOrEmpty()) formParams.addParam("cursor", cursor)
        formParams.addParam("filter", filter)
        val request = ApiUrls.createRequest("/v1/collections/$collectionUuid/discussions")
        // The params are assigned before get() is called, so the cursor and filter belong to the
        // request that execute receives.
        request.params = formParams
        return HttpExecutor.execute(request.get())
            .map { toCollectionDiscussions(it) }
            .compose(RxSchedulers.withRetry())
    }

    @JvmStatic
    private fun toCollectionDiscussions(response: Response) =
        ResponseParser.parseData(response, DiscussionHome::class.java)

    /**
     * 获取合集讨论信息
     *
     * @param collectionUuid 合集 uuid
     */
    @JvmStatic
    fun getDiscussionInfo(collectionUuid: String): Single<DiscussionTabs> {
        return HttpExecutor.execute(
            ApiUrls.createRequest("/v1/collections/$collectionUuid/discussion_info")
                .get()
        )
            .map { toDiscussionInfo(it) }
            .compose(RxSchedulers.withRetry())
    }

    @JvmStatic
    private fun toDiscussionInfo(response: Response) =
        ResponseParser.parseData(response, DiscussionTabs::class.java)
}
