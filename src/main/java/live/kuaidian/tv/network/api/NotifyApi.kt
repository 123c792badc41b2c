/*
 * Fetches notification lists and unread counts. getNotifies sends a type plus an optional cursor
 * as query params and parses a NotifyPayload. getUnreadCounts takes no arguments and parses a
 * NotifyCounts.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.model.notify.NotifyCounts
import live.kuaidian.tv.model.notify.NotifyPayload
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object NotifyApi {

    @JvmStatic
    fun getNotifies(type: String, cursor: String?): Single<NotifyPayload> {
        val params = FormParams()
        params.addParam("type", type)
        // A null or empty cursor is left out, so type is then the only query parameter.
        if (cursor != null && !cursor.isEmpty()) {
            params.addParam("cursor", cursor)
        }
        val builder = ApiUrls.createRequest("/v1/notify/notifies")
        builder.params = params
        return HttpExecutor.execute(builder.get())
                .map { response: Response -> NotifyApi.parseNotifies(response) }
    }

    private fun parseNotifies(response: Response): NotifyPayload {
        return ResponseParser.parseData(response, NotifyPayload::class.java)
    }

    @JvmStatic
    fun getUnreadCounts(): Single<NotifyCounts> {
        // Only this call is composed with RxSchedulers.withRetry(); getNotifies has no such step.
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/notify/unread_counts").get())
                .map { response: Response -> NotifyApi.parseUnreadCounts(response) }
                .compose(RxSchedulers.withRetry())
    }

    private fun parseUnreadCounts(response: Response): NotifyCounts {
        return ResponseParser.parseData(response, NotifyCounts::class.java)
    }
}
