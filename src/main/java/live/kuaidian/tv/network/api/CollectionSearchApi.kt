/*
 * Sends a collection search with query q and an optional paging cursor to /v1/search/collection,
 * then maps the response through ResponseParser.parseData into a CollectionSearchResult. The
 * returned Single emits the parsed result, or the error from the request or the parsing. No retry
 * is composed.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.search.CollectionSearchResult
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

/**
 * 合集搜索相关API
 */
object CollectionSearchApi {

    /**
     * 搜索合集
     */
    fun searchCollections(q: String, cursor: String?): Single<CollectionSearchResult> {
        val params = FormParams()
        // q is always sent, even when empty, but cursor is dropped when it is null or "". For
        // example, searchCollections("a", null) sends only q=a.
        params.addParam("q", q)
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }

        val request = ApiUrls.createRequest("/v1/search/collection")
        request.params = params

        return HttpExecutor.execute(request.get())
            .map { response: Response ->
                parseSearchResponse(response)
            }
    }

    /**
     * 解析搜索响应
     */
    private fun parseSearchResponse(response: okhttp3.Response): CollectionSearchResult {
        return ResponseParser.parseData(response, CollectionSearchResult::class.java)
    }

}
