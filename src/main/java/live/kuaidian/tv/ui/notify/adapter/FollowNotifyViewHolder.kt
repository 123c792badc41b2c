/*
 * Fills one follow-notification row with the sender's name and avatar, a time line and a follow
 * button bound to the sender. The time line is the relative creation time followed by a followed
 * label drawn in a faded color. Taps go through companion helpers. Row and avatar taps reach the
 * adapter's item and user callbacks, while a button tap only makes the button refresh itself.
 */
package live.kuaidian.tv.ui.notify.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.NotifyPageUserFollowBinding
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.notify.adapter.NotifyAdapter.ClickCallbacks

internal class FollowNotifyViewHolder(
    val viewBinding: NotifyPageUserFollowBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    private val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(
        App.context,
        R.dimen.user_avatar_size_45,
    )

    fun bind(notifyModel: NotifyEvent.NotifyFollow, callback: ClickCallbacks) {
        viewBinding.nameView.text = notifyModel.fromUser.name
        viewBinding.avatarView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(notifyModel.fromUser.avatarUuid, avatarSize)
        )
        val text = SpannableStringBuilder()
        text.append(Date(notifyModel.notify.createTime).formatRelative(true))
        text.append(" ")
        val defaultColor = ContextCompat.getColor(App.context, R.color.fade_white_60)
        // start is taken after the time text and the space, so only the label gets colored. For
        // example, a 5-character time gives start 6, and the span runs from there to the end of
        // the label.
        val start = text.length
        text.append(App.context.getString(R.string.notify_followed))
        text.setSpan(
            ForegroundColorSpan(defaultColor),
            start,
            text.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // Copied into an immutable SpannedString, so the view holds a snapshot instead of the
        // builder that is still open for edits.
        viewBinding.timeView.text = SpannedString(text)
        viewBinding.followButton.bind(notifyModel.fromUser)
        // This tap goes to no adapter callback; it only calls refresh on the button itself.
        viewBinding.followButton.setOnClickListener { onActionClick(this) }
        viewBinding.root.setOnClickListener { onItemClick(callback, notifyModel) }
        viewBinding.avatarView.setOnClickListener { onUserClick(callback, notifyModel) }
    }

    companion object {
        private fun onActionClick(holder: FollowNotifyViewHolder) {
            holder.viewBinding.followButton.refresh()
        }

        private fun onItemClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyFollow) {
            callback.itemClickListener(notifyModel.notify.action)
        }

        private fun onUserClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyFollow) {
            callback.userClickListener(notifyModel.fromUser)
        }
    }
}
