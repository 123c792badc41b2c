/*
 * Keeps the bound user's uuid and relation state string, and maps that state to one of four calls
 * on its view. bind takes a relation from RelationCache first and falls back to the label built
 * from the profile. It hides the view for a null profile, a missing label or the logged-in user's
 * own profile. follow sends the current state through UserApi on the IO scheduler, caches the
 * label from the returned profile and binds that profile again on the main thread. Each bind or
 * follow disposes the previous request, so only one is pending at a time.
 */
package live.kuaidian.tv.view.follow

import android.content.Intent
import android.view.View
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.App
import live.kuaidian.tv.connectivity.RelationCache
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler as ApiErrorMessageHandler
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity

class FollowPresenter(private val view: FollowContract.FollowView) {

    private var userUuid: String? = null
    private var relationState: String? = null

    private var disposable: Disposable? = null

    fun bind(user: UserProfile?) {
        // Stops an in-flight follow response from binding over the user being bound now.
        disposable?.dispose()
        val relationLabel = RelationCache.buildRelationLabel(user)
        if (user == null || relationLabel == null) {
            relationState = null
            view.hide()
        } else {
            val selfUserUuid = UserSession.getInstance().user?.uuid
            if (user.uuid == selfUserUuid) {
                relationState = null
                view.hide()
            } else {
                userUuid = user.uuid
                // A cached relation wins over the profile's own label, so a profile carrying
                // "not_followed" while the cache holds "followed" shows showFollowed.
                relationState = RelationCache.instance.relation(user.uuid) ?: relationLabel
                applyRelationState()
            }
        }
    }

    fun applyRelationState() {
        // Null and any string other than these three hide the view.
        when (relationState) {
            "not_followed" -> view.showFollow()
            "followed" -> view.showFollowed()
            "friend" -> view.showMutualFollow()
            else -> view.hide()
        }
    }

    fun follow() {
        disposable?.dispose()
        val userUuid = userUuid
        val relationState = relationState
        // Without a bound user or state it returns without sending anything.
        if (userUuid == null || relationState == null) {
            // Nothing to send without a bound user and relation state
            "NUll \uff01  userUuid = $userUuid ,  relationState = $relationState"
            return
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            // Logged-out users get the landing screen instead, and NEW_TASK is needed because it
            // starts from the application context rather than an Activity.
            val context = App.context
            val intent = LandingActivity.createIntent(App.context)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }
        // Errors go to the wrapped ErrorMessageHandler callback, and the relation state is left
        // unchanged on error.
        disposable = UserApi.getFollowingUser(userUuid, relationState)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(ApiErrorMessageHandler.wrapCallback(ErrorMessageHandler)) { user: UserProfile ->
                    val relation = RelationCache.buildRelationLabel(user)
                    // Caching before bind makes bind's cache lookup return this new label, and a
                    // null label skips the cache write.
                    relation?.let { RelationCache.instance.cache.put(user.uuid, it) }
                    bind(user)
                }
    }

    /**
     * Only a VISIBLE view is refreshed, and only when the cache holds an entry for the bound uuid;
     * otherwise the current state stays.
     */
    fun onVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            val userUuid = userUuid
            val relation = if (userUuid == null) null else RelationCache.instance.relation(userUuid)
            if (relation != null) {
                relationState = relation
                applyRelationState()
            }
        }
    }

    /**
     * Keeps the bound uuid and state, so applyRelationState on a later attach still shows the last
     * known relation.
     */
    fun dispose() {
        disposable?.dispose()
    }
}
