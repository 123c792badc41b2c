/*
 * Fetches the global app configuration with a GET to the Android constant endpoint. It parses the
 * response data into AppConfig through the private helper and composes RxSchedulers.withRetry()
 * onto the resulting Single.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.model.config.AppConfig
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object ConstantApi {

    /**
     * 获取全局配置信息
     */
    @JvmStatic
    fun getConstants(): Single<AppConfig> {
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/constant/android").get())
            .map { toConstants(it) }
            .compose(RxSchedulers.withRetry())
    }

    @JvmStatic
    private fun toConstants(response: Response) = ResponseParser.parseData(response, AppConfig::class.java)
}
