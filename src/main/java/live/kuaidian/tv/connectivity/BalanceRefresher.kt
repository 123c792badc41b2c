package live.kuaidian.tv.connectivity

import io.reactivex.rxjava3.adapters.a_2
import live.kuaidian.tv.network.api.CreditApi

class BalanceRefresher : Runnable {
    override fun run() {
        val userSession = UserSession.instance
        // Skipped when logged out, so no balance is fetched without a ticket.
        if (userSession.isLoggedIn()) {
            // Errors are only printed; a success is stored both in memory and on disk.
            a_2.a(
                CreditApi.fetchBalance(),
                { it.printStackTrace() },
                { userSession.saveBalanceInfo(it) }
            )
        }
    }
}
