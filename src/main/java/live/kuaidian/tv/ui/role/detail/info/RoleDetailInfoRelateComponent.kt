/*
 * Renders the actor and collection block of a role detail screen from a RoleDetailRepository. When
 * both are missing, the whole block is hidden; otherwise each half is shown or hidden on its own.
 * Clicks on the actor, the collection and the subscribe button are forwarded to the host through
 * RelateCallback with the relevant uuid. The follow button is handled by the button itself.
 * bindSubscribeButton can also be called alone to update the subscribe state without re-rendering.
 */
package live.kuaidian.tv.ui.role.detail.info

import androidx.core.view.isVisible
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RoleDetailInfoRelateBinding
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.role.detail.RoleDetailRepository

class RoleDetailInfoRelateComponent(private val callback: RelateCallback) :
    BaseContract.ComponentBinding<RoleDetailInfoRelateBinding>() {

    /**
     * The host implements these as function properties, and the component invokes them on clicks.
     */
    interface RelateCallback {
        val userClickListener: (uuid: String) -> Unit
        val collectionClickListener: (uuid: String) -> Unit
        /**
         * The subscribe argument is the requested new state, which is always the inverse of the
         * current state.
         */
        val subscribeCollectionListener: (uuid: String, subscribe: Boolean) -> Unit
    }

    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_60)
    /**
     * A 60 dp cover size converted to pixels and passed to the image URL builder.
     */
    private val collectionCoverSize = ViewUtils.dpToPx(60f)

    fun render(repository: RoleDetailRepository) {
        val actorUser = repository.actorUser
        val collection = repository.collectionBean
        if (actorUser == null && collection == null) {
            viewBinding.root.isVisible = false
            return
        }
        viewBinding.root.isVisible = true
        if (actorUser == null) {
            viewBinding.roleActorLayout.isVisible = false
        } else {
            viewBinding.roleActorLayout.isVisible = true

            viewBinding.actorNameView.text = actorUser.name
            viewBinding.actorAvatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(actorUser.avatarUuid, avatarSize))
            // A missing follower count is shown as 0.
            val followerCount = actorUser.followerCount ?: 0L
            viewBinding.actorDescView.text = App.context.getString(
                R.string.role_actor_desc_format,
                CountFormat.formatCompactCount(followerCount)
            )

            viewBinding.actorFollowButton.bind(actorUser)

            // This click calls the follow button's own refresh and does not go through the
            // callback.
            viewBinding.actorFollowButton.setOnClickListener { viewBinding.actorFollowButton.refresh() }
            viewBinding.roleActorLayout.setOnClickListener { callback.userClickListener.invoke(actorUser.uuid) }
        }

        if (collection == null) {
            viewBinding.roleCollectionLayout.isVisible = false
        } else {
            viewBinding.roleCollectionLayout.isVisible = true
            viewBinding.roleCollectionLayout.setOnClickListener { callback.collectionClickListener.invoke(collection.uuid) }

            viewBinding.coverView.setImageURI(
                ApiUrls.ImageUrls.buildUrlWithFormat(
                    collection.coverUuid,
                    collectionCoverSize
                )
            )
            viewBinding.collectionNameView.text = collection.name
            // The initial subscribe state comes from the collection. Later changes can be applied
            // by calling bindSubscribeButton again.
            bindSubscribeButton(collection.uuid, collection.isSubscribed)

            viewBinding.playCountView.text =
                CountFormat.formatCompactCount(collection.playCount)
            viewBinding.likeCountView.text =
                CountFormat.formatCompactCount(collection.likeCount)
        }
    }

    /**
     * Derives the label, the activated flag and the click target from isSubscribed. For example,
     * with true the label reads subscribed, the view is not activated, and a click sends (uuid,
     * false). The listener captures isSubscribed, so this must be called again after the state
     * changes, or the next click repeats the same request.
     */
    fun bindSubscribeButton(collectionUuid: String, isSubscribed: Boolean) {
        viewBinding.subscribeView.text = App.context.getString(
            if (isSubscribed) {
                R.string.subscribed
            } else {
                R.string.subscribe
            }
        )
        viewBinding.subscribeView.isActivated = !isSubscribed

        viewBinding.subscribeView.setOnClickListener {
            callback.subscribeCollectionListener.invoke(collectionUuid, !isSubscribed)
        }
    }
}
