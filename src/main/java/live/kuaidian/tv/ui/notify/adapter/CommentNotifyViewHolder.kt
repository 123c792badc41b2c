/*
 * Fills one notification row for the unavailable-notice model with the sender's name and avatar,
 * the relative creation time and the notice text. Tapping the avatar sends the sender to the
 * adapter's user-click callback.
 */
package live.kuaidian.tv.ui.notify.adapter

import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.NotifyPageUnavailableBinding
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.notify.adapter.NotifyAdapter.ClickCallbacks

internal class CommentNotifyViewHolder(
    val viewBinding: NotifyPageUnavailableBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * Read once per holder from a dimension resource, so every rebind asks for the avatar URL at
     * the same pixel size.
     */
    private val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(
        App.context,
        R.dimen.user_avatar_size_45,
    )

    fun bind(notifyModel: NotifyEvent.NotifyUnavailable, callback: ClickCallbacks) {
        val fromUser = notifyModel.fromUser
        viewBinding.nameView.text = fromUser.name
        viewBinding.avatarView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(fromUser.avatarUuid, avatarSize)
        )
        // createTime goes straight into Date, so it is read as epoch milliseconds.
        viewBinding.timeView.text = Date(notifyModel.notify.createTime).formatRelative(true)
        viewBinding.textView.text = notifyModel.notify.text
        // The listener is replaced on every bind, so a recycled holder always reports the model it
        // is showing now.
        viewBinding.avatarView.setOnClickListener { onUserClick(callback, notifyModel) }
    }

    companion object {
        private fun onUserClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyUnavailable) {
            callback.userClickListener(notifyModel.fromUser)
        }
    }
}
