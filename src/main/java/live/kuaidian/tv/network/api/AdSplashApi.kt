/*
 * Reports that a splash ad was shown. reportAdSplashShown posts a JSON body carrying the ad uuid
 * to the shown endpoint, and the private helper maps the HTTP Response to an AppConfig through
 * ResponseParser.parseData.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.model.config.AppConfig
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object AdSplashApi {

    /**
     * 上报开屏广告展示
     *
     * @param adSplashUuid 开屏广告 uuid
     */
    @JvmStatic
    fun reportAdSplashShown(adSplashUuid: String): Single<AppConfig> {
        val request = ApiUrls.createRequest("/v1/ad_splash/shown")
        val params = JsonRequestParams()
        params.put("ad_splash_uuid", adSplashUuid)
        return HttpExecutor.execute(request.postJson(params.toJSONString())).map { toAdSplash(it) }
    }

    /**
     * Any exception parseData throws inside map reaches subscribers as an error of the returned
     * Single.
     */
    @JvmStatic
    private fun toAdSplash(response: Response) = ResponseParser.parseData(response, AppConfig::class.java)
}
