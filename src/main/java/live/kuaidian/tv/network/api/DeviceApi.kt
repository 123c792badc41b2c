/*
 * Reports the device OAID. updateDeviceOaid posts a JSON body with the oaid field, and the helper
 * parses the reply with ResponseParser.parseResponse using Void as the data type.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object DeviceApi {

    /**
     * 上报 OAID
     *
     * @param oaid OAID
     */
    @JvmStatic
    fun updateDeviceOaid(oaid: String): Single<ApiResponse<Void>> {
        val request = ApiUrls.createRequest("/v1/device/update")
        val params = JsonRequestParams()
        params.put("oaid", oaid)
        return HttpExecutor.execute(request.postJson(params.toJSONString()))
            .map { toVoidResult(it) }
    }

    /**
     * parseResponse returns the whole ApiResponse, as the signature shows; with Void as the data
     * type, the caller reads only the envelope, not a payload.
     */
    @JvmStatic
    private fun toVoidResult(response: Response) =
        ResponseParser.parseResponse(response, Void::class.java)
}
