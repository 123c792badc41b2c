/*
 * When a session is logged in, fetches the current user's own profile and settings. It then saves
 * the user and registers push with those settings through UserSession. When no one is logged in,
 * it does nothing.
 */
package live.kuaidian.tv.connectivity

import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.SelfApi

class SelfInfoRefresher : Runnable {
    override fun run() {
        if (UserSession.instance.isLoggedIn()) {
            val tObservable = SelfApi.self()
                .map { response ->
                    val user = requireNotNull(response.users.toUserMap()[response.currentUserUuid])
                    Pair(user, response.settingInfo)
                }
            tObservable.subscribeBy(
                onError = { it.printStackTrace() },
                onSuccess = { user2UserSetting ->
                    UserSession.instance.saveUser(user2UserSetting.first)
                    UserSession.instance.registerPushNow(user2UserSetting.second)
                }
            )
        }
    }

}
