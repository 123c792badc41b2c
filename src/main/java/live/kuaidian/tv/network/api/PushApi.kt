/*
 * Registers a push registration id with the server. The endpoint path is picked from a numeric
 * source code, and the id is posted as reg_id in a JSON body. The reply is kept only as an
 * ApiResponse with no payload.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object PushApi {

    @JvmStatic
    fun registerPush(source: Int, regId: String): Single<ApiResponse<Void>> {
        // push channel: 1 vivo, 2 oppo, 3 huawei, anything else xiaomi
        val path = when (source) {
            // Example: source 2 selects the second path, while 0, 4 or -1 all go to the else path,
            // so no input value is rejected.
            1 -> "/v1/push/vivo/register"
            2 -> "/v1/push/oppo/register"
            3 -> "/v1/push/huawei/register"
            else -> "/v1/push/xiaomi/register"
        }
        val requestParams = JsonRequestParams()
        requestParams["reg_id"] = regId
        return HttpExecutor.execute(ApiUrls.createRequest(path)
                .postJson(requestParams.toJSONString()))
                .map { response: Response -> PushApi.parseVoidResponse(response) }
    }

    private fun parseVoidResponse(data: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(data, Void::class.java)
    }
}
