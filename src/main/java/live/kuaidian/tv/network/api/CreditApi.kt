/*
 * Wraps two credit endpoints as RxJava Single calls: a GET for the balance and a JSON POST that
 * boosts a role. Each call maps its HTTP response through ResponseParser into a model object, and
 * both requests are built with ApiUrls against the configured API domain.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.model.device.BatteryReport
import live.kuaidian.tv.model.device.DeviceBattery
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object CreditApi {
    @JvmStatic
    fun getCreditBalance(): Single<BatteryReport> = HttpExecutor.execute(ApiUrls.createRequest("/v1/user/credits/balance").get()).map { response -> parseBalance(response) }

    /**
     * An exception thrown while parsing escapes from the map step, so the returned Single ends
     * with an error instead of a value.
     */
    @Throws(Exception::class)
    private fun parseBalance(okHttpResponse: Response): BatteryReport = ResponseParser.parseData(okHttpResponse, BatteryReport::class.java)

    @JvmStatic
    fun boostRole(roleUuid: String, amount: Int): Single<DeviceBattery> {
        // The body is a JSON object whose only key is "battery", set to amount, and it is posted
        // to the boost path of the given role.
        val params = JsonRequestParams()
        params.put("battery", amount)
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/collections/roles/$roleUuid/boost").postJson(params.toJSONString())).map { response ->
            parseBoost(
                response
            )
        }
    }

    @Throws(Exception::class)
    private fun parseBoost(okHttpResponse: Response): DeviceBattery = ResponseParser.parseData(okHttpResponse, DeviceBattery::class.java)
}
