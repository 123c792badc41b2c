/*
 * Builds a user's profile from two blocking requests, run inside a deferred Completable. The first
 * request checks whether the user has collections and is cached in hasPgcCollections. The second
 * request gets the account, which applyResponse copies into the public fields. Subclasses override
 * loadUserInfo and reuse applyResponse.
 */
package live.kuaidian.tv.ui.profile

import android.os.Bundle
import io.reactivex.rxjava3.core.Completable
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserAccount
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.network.api.UserApi2
import live.kuaidian.tv.tools.security.blockingGet as syncGet

/**
 * Loads the profile of the user whose uuid is passed in the bundle.
 */
open class ProfileLoader(bundle: Bundle) {

    open var userUuid: String = bundle.getString("bundle_uuid") ?: ""
    var totalPlayCount: Long? = null
    var userInviteCode: String? = null
    var hasPgcCollections: Boolean? = null
    open var targetUser: UserProfile? = null

    /**
     * defer runs nothing until subscription, so both blocking calls run on whatever thread
     * subscribes, collections first.
     */
    fun loadProfile(): Completable = Completable.defer {
        ensurePgcCollections()
        loadUserInfo()
    }

    /**
     * Requests only while the flag is null, so a loader asks once unless a subclass resets it.
     * Only emptiness of the first page is recorded.
     */
    private fun ensurePgcCollections() {
        if (hasPgcCollections == null) {
            UserApi2.getCollections(userUuid, null)
                .syncGet()
                .page
                .list
                .also { hasPgcCollections = it.isNotEmpty() }
        }
    }

    protected open fun loadUserInfo(): Completable = Completable.defer {

        val data = UserApi2.getUser(userUuid).syncGet()
        applyResponse(data)
        Completable.complete()
    }

    protected fun applyResponse(data: UserAccount) {
        this.totalPlayCount = data.totalPlayCount
        this.userInviteCode = data.inviteCode
        // Becomes null when the response's users hold no entry for userUuid.
        this.targetUser = data.users.toUserMap()[userUuid]
        // Only the session's own user is written back, so viewing another profile never changes
        // the stored user.
        if (userUuid.isNotEmpty() && userUuid == UserSession.instance.user?.uuid) {
            this.targetUser?.let { UserSession.instance.saveUser(it) }
        }
    }
}
