/*
 * Holds the follow state for one role and drives a FollowRoleView from it. applyFollowState binds
 * a uuid and resolves the followed flag, preferring UserFlagCache over the value passed in.
 * toggleFollow sends a follow or unfollow request for the bound uuid, then feeds the returned role
 * back through the cache and applyFollowState. Both methods first dispose any pending request, so
 * only the latest call's result reaches the view.
 */
package live.kuaidian.tv.view.followrole

import android.content.Intent
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.App
import live.kuaidian.tv.connectivity.UserFlagCache
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.collectionrole.CollectionRoleList
import live.kuaidian.tv.network.api.CollectionRoleApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity

class FollowRolePresenter(val view: FollowRoleContract.FollowRoleView) {
  /**
   * The request started by toggleFollow, which the next call to either method disposes, as does
   * the button on detach.
   */
  var disposable: Disposable? = null
  var currentUuid: String? = null
  var followed = false

  fun toggleFollow() {
    disposable?.dispose()

    val uuid = currentUuid
    // With no bound role there is nothing to toggle, so the button is hidden.
    if (uuid.isNullOrEmpty()) {
      view.hide()
      return
    }

    // Logged-out users are sent to the landing screen instead. NEW_TASK is needed because the
    // activity is started from the application context.
    if (!UserSession.instance.isLoggedIn()) {
      val intent: Intent = LandingActivity.createIntent(App.context)
        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
      App.context.startActivity(intent)
      return
    }

    // The cached flag wins over the local one. For example, if the local flag is false but the
    // cache holds true, an unfollow request is sent.
    val cachedFollowed = UserFlagCache.instance.get(uuid)
    if (cachedFollowed != null && followed != cachedFollowed) {
      followed = cachedFollowed
    }

    // Already followed roles get unfollowed, otherwise followed
    val request = if (followed) {
      CollectionRoleApi.deleteFollowingRole(uuid).map { it.findCurrentRole() }
    } else {
      CollectionRoleApi.followRole(uuid).map { it.findCurrentRole() }
    }

    disposable = request
      .compose { upstream -> RxSchedulers.subscribeOnIoObserveMain(upstream) }
      .subscribeBy(
        ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) }
      ) { role ->
        UserFlagCache.instance.put(role.uuid, role.isFollowed)
        // The server's state is cached first, so the cache lookup inside applyFollowState reads
        // back this same value.
        applyFollowState(role.uuid, role.isFollowed)
      }
  }

  fun applyFollowState(uuid: String?, followed: Boolean) {
    disposable?.dispose()

    // A null or empty uuid resets to the follow prompt and clears currentUuid.
    if (uuid.isNullOrEmpty()) {
      this.followed = false
      currentUuid = null
      view.showFollowPrompt()
    } else {
      val cachedFollowed = UserFlagCache.instance.get(uuid)
      // For example, if the caller passes true but the cache holds false, the prompt is shown and
      // followed becomes false.
      val resolvedFollowed = if (cachedFollowed != null) {
        cachedFollowed
      } else {
        followed
      }
      this.followed = resolvedFollowed
      currentUuid = uuid

      if (resolvedFollowed) {
        view.showFollowed()
      } else {
        view.showFollowPrompt()
      }
    }
  }
}

/**
 * Picks the role whose uuid equals currentCollectionRoleUuid. If none matches, requireNotNull
 * throws IllegalArgumentException inside map, and the subscriber's error callback receives it.
 */
private fun CollectionRoleList.findCurrentRole(): CollectionRole {
  return requireNotNull(collectionRoles.firstOrNull { it.uuid == currentCollectionRoleUuid })
}
