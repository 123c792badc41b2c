/*
 * Posts a caller-built JSON object unchanged to the report endpoint and returns the ApiResponse
 * envelope with a Void payload.
 */
package live.kuaidian.tv.network.api

import com.alibaba.fastjson.JSONObject
import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object ReportApi {

    @JvmStatic
    fun report(requestParams: JSONObject): Single<ApiResponse<Void>> {
        // No fields are checked or added here, so whatever keys the caller put in requestParams
        // form the whole body.
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/report")
                .postJson(requestParams.toJSONString()))
                .map { response: Response -> ReportApi.parseVoidResponse(response) }
    }

    private fun parseVoidResponse(data: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(data, Void::class.java)
    }
}
