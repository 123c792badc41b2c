/*
 * Updates a single user setting, green_mode, with a PATCH to the user settings endpoint and
 * returns the bare ApiResponse envelope.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object SettingsApi {

    @JvmStatic
    fun updateGreenMode(greenMode: String?): Single<ApiResponse<Void>> {
        val builder = ApiUrls.createRequest("/v1/user/settings")
        val requestParams = JsonRequestParams()
        // The key is assigned whatever greenMode holds, null included, and the PATCH body carries
        // only this one key.
        requestParams["green_mode"] = greenMode
        return HttpExecutor.execute(builder.patchJson(requestParams.toJSONString()))
                .map { response: Response -> SettingsApi.parseVoidResponse(response) }
    }

    private fun parseVoidResponse(data: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(data, Void::class.java)
    }

}
