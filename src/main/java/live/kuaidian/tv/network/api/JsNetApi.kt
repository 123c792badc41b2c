/*
 * Executes an HTTP request described by a BridgeRequest, choosing the verb and body from its
 * method, path, params and json fields. It returns the reply body as an ApiResponse of String.
 * Form params are copied from the bridge request first and then applied only on the verbs that use
 * them.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import li.etc.skyhttpclient.c.HttpRequest
import live.kuaidian.tv.model.bridge.BridgeRequest
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Request
import okhttp3.Response

object JsNetApi {

    @JvmStatic
    fun execute(jsNetRequest: BridgeRequest): Single<ApiResponse<String>> {

        val params = FormParams()

        // Every entry of the bridge params map is copied, but PUT and DELETE never read them and
        // send only the json string.
        for ((key, value) in jsNetRequest.params) {
            params.addParam(key, value)
        }

        val json = jsNetRequest.json

        val builder = ApiUrls.createRequest(jsNetRequest.path)

        // Method matching is exact and case-sensitive, so any value not listed, including
        // lower-case names such as post, falls to the GET branch with the params in the query
        // string.
        val request: Request = when (jsNetRequest.method) {
            "PUT" -> builder.putJson(json)
            "HEAD" -> {
                builder.params = params

                // HEAD sends the form params in the query string
                Request.Builder()
                        .url(HttpRequest.buildUrl(builder.url, builder.params))
                        .head()
                        .build()
            }
            "POST" -> if (json != null && json.isNotEmpty()) builder.postJson(json) else {
                // This branch is reached when json is null or empty, and the params become a
                // form-encoded POST body instead.
                builder.params = params
                builder.buildFormPost()
            }
            "DELETE" -> builder.deleteJson(json)
            else -> {
                builder.params = params
                builder.get()
            }
        }
        return HttpExecutor.execute(request)
                .map { response: Response -> JsNetApi.parseStringResponse(response) }
    }

    private fun parseStringResponse(response: Response): ApiResponse<String> {
        return ResponseParser.parseResponse(response, String::class.java)
    }
}
