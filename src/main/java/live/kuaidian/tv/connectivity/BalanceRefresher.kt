/*
 * Runnable that, only when a user is logged in, fetches the credit balance and stores it through
 * the session; errors are just printed.
 */
package live.kuaidian.tv.connectivity

import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.network.api.CreditApi

class BalanceRefresher : Runnable {
    override fun run() {
        val userSession = UserSession.instance
        if (userSession.isLoggedIn()) {
            CreditApi.getCreditBalance().subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = { userSession.saveBalanceInfo(it) }
            )
        }
    }
}
