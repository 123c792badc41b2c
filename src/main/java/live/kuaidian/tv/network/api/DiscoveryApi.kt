/*
 * Wraps the discovery endpoints: the category list, the per-category collection feed, the
 * leaderboards and the green feed. Every public method builds a request with
 * ApiUrls.createRequest, sends a GET through HttpExecutor.execute, and maps the Response with a
 * private helper that calls ResponseParser.parseData. The two paged feeds take an optional cursor
 * and share RefreshableCollectionFeed as their model. None of these calls composes a retry
 * transformer.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.collection4.RefreshableCollectionFeed
import live.kuaidian.tv.model.category.CategoryList
import live.kuaidian.tv.model.leaderboard.LeaderBoard
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

/**
 * 发现相关接口
 */
object DiscoveryApi {

    /**
     * 获取分类列表
     */
    @JvmStatic
    fun getCategories(): Single<CategoryList> {
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/discovery/categories").get())
            .map { toCategories(it) }
    }

    @JvmStatic
    private fun toCategories(response: Response) = ResponseParser.parseData(response, CategoryList::class.java)

    /**
     * 获取分类合集列表
     *
     * @param category 分类
     * @param cursor   游标
     */
    @JvmStatic
    fun getCategoryCollections(
        category: String, cursor: String?
    ): Single<RefreshableCollectionFeed> {
        val formParams = FormParams()
        // Empty and null cursors both leave out the cursor field, so a caller that has no cursor
        // can pass either.
        if (!cursor.isNullOrEmpty()) formParams.addParam("cursor", cursor)
        // The category is inserted as a path segment rather than a parameter, so the form params
        // here carry only the cursor.
        val request = ApiUrls.createRequest("/v1/discovery/category/$category")
        request.params = formParams
        return HttpExecutor.execute(request.get())
            .map { toCategoryCollections(it) }
    }

    @JvmStatic
    private fun toCategoryCollections(response: Response) =
        ResponseParser.parseData(response, RefreshableCollectionFeed::class.java)

    /**
     * 获取排行榜
     */
    @JvmStatic
    fun getLeaderboards(): Single<LeaderBoard> {
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/discovery/leaderboards").get())
            .map { toLeaderboards(it) }
    }

    @JvmStatic
    private fun toLeaderboards(response: Response) = ResponseParser.parseData(response, LeaderBoard::class.java)

    /**
     * 获取 green 栏目列表
     *
     * @param cursor 游标
     */
    @JvmStatic
    fun getGreenCollections(cursor: String?): Single<RefreshableCollectionFeed> {
        val formParams = FormParams()
        // The same cursor rule applies as in getCategoryCollections, and the green feed takes no
        // other parameters.
        if (!cursor.isNullOrEmpty()) formParams.addParam("cursor", cursor)
        val request = ApiUrls.createRequest("/v1/discovery/green")
        request.params = formParams
        return HttpExecutor.execute(request.get())
            .map { toGreenCollections(it) }
    }

    @JvmStatic
    private fun toGreenCollections(response: Response) =
        ResponseParser.parseData(response, RefreshableCollectionFeed::class.java)
}
