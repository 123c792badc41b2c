/*
 * Seeds the uuid and profile from UserSession and refetches the account through UserApi rather
 * than the per-uuid request. isCurrentUserChanged detects a switched session user and clears the
 * cached fields, so the next loadProfile fetches everything again.
 */
package live.kuaidian.tv.ui.profile

import android.os.Bundle
import io.reactivex.rxjava3.core.Completable
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.tools.security.blockingGet as syncGet

/**
 * Profile loader for the signed-in user.
 */
class CurrentUserProfileLoader : ProfileLoader(Bundle()) {

    override var userUuid: String = UserSession.instance.user?.uuid.orEmpty()
    override var targetUser: UserProfile? = UserSession.instance.user

    override fun loadUserInfo(): Completable = Completable.defer {

        val data = UserApi.getUser().syncGet()
        applyResponse(data)

        // Push registration uses the settings from the fresh response, after applyResponse has
        // already updated the fields.
        UserSession.instance.registerPushNow(data.settingInfo)
        Completable.complete()
    }

    fun isCurrentUserChanged(): Boolean {
        val incompatible = UserSession.instance.user?.uuid.orEmpty()
        val target = UserSession.instance.user
        if (target?.uuid == userUuid) return false

        userUuid = incompatible
        targetUser = target
        // Clearing hasPgcCollections makes ensurePgcCollections ask again on the next loadProfile.
        userInviteCode = null
        totalPlayCount = null
        hasPgcCollections = null
        return true
    }

}
