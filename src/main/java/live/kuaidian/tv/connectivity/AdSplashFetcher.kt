/*
 * Reports a shown splash ad by uuid and copies the response's adSplashThirdParty into the saved
 * constants; request errors are swallowed, so the constants stay unchanged on failure.
 */
package live.kuaidian.tv.connectivity

import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.network.api.AdSplashApi

/**
 * @description About 拉取开屏广告配置并写回本地常量
 */
class AdSplashFetcher(private val adSplashUuid: String?) : Runnable {

    override fun run() {
        // A null or empty uuid sends nothing.
        if (adSplashUuid.isNullOrEmpty()) {
            return
        }

        AdSplashApi.reportAdSplashShown(adSplashUuid).subscribeBy(onError = { /* do nothing */ }, onSuccess = { config ->
            val mConstant = ConstantRepository.constant
            mConstant.adSplashThirdParty = config.adSplashThirdParty
            ConstantRepository.saveConstant(mConstant)
        })
    }
}
