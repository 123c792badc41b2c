/*
 * Runnable that fetches server constants, saves them in ConstantRepository and reports their
 * unicornExtra value to tracking; errors are dropped silently.
 */
package live.kuaidian.tv.connectivity

import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.network.api.ConstantApi
import live.kuaidian.tv.tools.track.AppTrack

class InfoPrefetcher : Runnable {

    override fun run() {
        ConstantApi.getConstants().subscribeBy(onError = {}, onSuccess = { constant ->
            ConstantRepository.saveConstant(constant)
            AppTrack.reportUnicornExtra(constant.unicornExtra)
        })
    }
}
