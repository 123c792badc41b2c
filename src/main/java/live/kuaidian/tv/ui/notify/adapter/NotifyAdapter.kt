/*
 * Turns a paged list of notification events into RecyclerView rows, choosing one of four layouts
 * by the event's subclass and filling each row from the event data. getItemViewType returns a
 * layout resource ID as the view type, and onCreateViewHolder maps that ID to a holder class.
 * onBindViewHolder then switches on the holder's view type and casts both item and holder back, so
 * these three methods must stay in step. Comment and like events are bound inline: a time line
 * with a coloured action label, a quote of the content the event refers to, and collection and
 * role tags, each picked by the string in notify.type. Unavailable and follow events hand all
 * binding to their holders' bind methods, and every tap is routed to the ClickCallbacks given at
 * construction.
 */
package live.kuaidian.tv.ui.notify.adapter

import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import li.etc.paging.pageloader3.adapter.PageAdapter2
import li.etc.skycommons.date.formatRelative
import li.etc.skywidget.button.SkyButton
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.NotifyPageCommentBinding
import live.kuaidian.tv.binding.NotifyPageLikedBinding
import live.kuaidian.tv.binding.NotifyPageUnavailableBinding
import live.kuaidian.tv.binding.NotifyPageUserFollowBinding
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter
import live.kuaidian.tv.view.recyclerview.d.DefaultViewHolder

/**
 * Extends CoroutineTrackedPagerAdapter, whose getItem supplies the NotifyEvent at a position. The
 * callback is kept for the adapter's whole lifetime and passed to every holder bind, so one
 * listener set serves all rows.
 */
class NotifyAdapter(private val callback: ClickCallbacks) :
    CoroutineTrackedPagerAdapter<NotifyEvent, RecyclerView.ViewHolder>() {

    /**
     * The shared multi-type config from PageAdapter2, read once at construction and returned by
     * concatAdapterConfig. A ConcatAdapter.Config decides whether view types are isolated per
     * adapter and how stable IDs are handled when this adapter is joined with others.
     */
    private val adapterConfig: ConcatAdapter.Config = PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG

    /**
     * The host fills in this listener set. Every subclass must supply the three abstract
     * listeners. replyClickListener defaults to an empty lambda, so a host without reply handling
     * can leave it alone. All listeners are vars, so a host can swap them after the adapter is
     * built.
     */
    abstract class ClickCallbacks {
        abstract var itemClickListener: (String?) -> Unit
        abstract var userClickListener: (UserProfile) -> Unit
        abstract var imageClickListener: (ArrayList<DraweeImage>, Int) -> Unit
        open var replyClickListener: (NotifyEvent.NotifyComment) -> Unit = {
        }
    }

    /**
     * Overrides the base class hook so the config above is used whenever this adapter is combined
     * through a ConcatAdapter.
     */
    override val concatAdapterConfig: ConcatAdapter.Config
        get() = adapterConfig

    /**
     * Uses layout resource IDs as view types, so each layout has its own type and
     * onCreateViewHolder can switch on it directly. Any NotifyEvent subtype not listed falls to
     * item_unsupported, which gets a DefaultViewHolder and no binding at all.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is NotifyEvent.NotifyComment -> R.layout.item_notify_page_comment
            is NotifyEvent.NotifyLiked -> R.layout.item_notify_page_liked
            is NotifyEvent.NotifyFollow -> R.layout.item_notify_page_user_follow
            is NotifyEvent.NotifyUnavailable -> R.layout.item_notify_page_unavailable
            else -> R.layout.item_unsupported
        }
    }

    /**
     * Each branch must create the holder type that onBindViewHolder casts to for the same ID:
     * comment to ImageNotifyViewHolder, liked to QuoteImageNotifyViewHolder, unavailable to
     * CommentNotifyViewHolder, follow to FollowNotifyViewHolder. A mismatch here would throw
     * ClassCastException at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_notify_page_comment -> {
                ImageNotifyViewHolder(
                    NotifyPageCommentBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                    )
                )
            }
            R.layout.item_notify_page_user_follow -> {
                FollowNotifyViewHolder(
                    NotifyPageUserFollowBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                    )
                )
            }

            R.layout.item_notify_page_liked -> {
                QuoteImageNotifyViewHolder(
                    NotifyPageLikedBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                    )
                )
            }
            R.layout.item_notify_page_unavailable -> {
                CommentNotifyViewHolder(
                    NotifyPageUnavailableBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                    )
                )
            }
            else -> {
                // The fallback for item_unsupported and any other ID. onBindViewHolder has no
                // branch for it, so such rows stay exactly as created.
                DefaultViewHolder.create(parent)
            }
        }
    }

    /**
     * Dispatches on holder.itemViewType instead of recomputing it from the item, relying on
     * RecyclerView having created the holder for the type getItemViewType gave this position.
     * Holders are recycled, so each visibility, text and colour a branch can change must be set
     * again on every bind, or the previous row's state would show through.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            R.layout.item_notify_page_comment -> {
                // This cast holds only because getItemViewType maps NotifyComment, and nothing
                // else, to this layout.
                val item = getItem(position) as NotifyEvent.NotifyComment
                val notifyCommentHolder = holder as ImageNotifyViewHolder
                val clickCallback = callback
                val notify = item.notify
                val user = item.fromUser
                // The composite is read here only for its reply, which picks the action label. The
                // notified comment itself is read below from data.comment.
                val comment = item.commentComposite
                notifyCommentHolder.viewBinding.nameView.text = user.name
                notifyCommentHolder.viewBinding.avatarView.setImageURI(
                    ApiUrls.ImageUrls.buildIconUrl(
                        user.avatarUuid,
                        notifyCommentHolder.avatarSize
                    )
                )
                // Builds "<relative time> <action label>" with only the label in fade_white_60.
                // start is taken after the space, so the span covers exactly the appended label
                // text.
                notifyCommentHolder.viewBinding.timeView.text = SpannableStringBuilder().also {
                    it.append(Date(notify.createTime).formatRelative())
                    it.append(" ")
                    val spanColor =
                        ContextCompat.getColor(App.context, R.color.fade_white_60)
                    val span = ForegroundColorSpan(spanColor)
                    val start = it.length
                    it.append(
                        when (notify.type) {
                            "collection_discussion_comment_new" -> {
                                // A comment that answers another comment (reply non-null) gets the
                                // reply label. A top-level comment gets the discussion label here,
                                // or the story label in the next branch.
                                if (comment.reply == null) {
                                    App.context.getString(R.string.notify_discuss_comment)
                                } else {
                                    App.context.getString(R.string.notify_comment_reply)
                                }
                            }
                            "story_comment_new" -> {
                                if (comment.reply == null) {
                                    App.context.getString(R.string.notify_comment_story)
                                } else {
                                    App.context.getString(R.string.notify_comment_reply)
                                }
                            }
                            else -> {
                                ""
                            }
                        }
                    )
                    // For any other type the label is empty and start equals length, giving a
                    // zero-length span. SpannableStringBuilder rejects zero-length
                    // SPAN_EXCLUSIVE_EXCLUSIVE spans but accepts this INCLUSIVE_EXCLUSIVE one, so
                    // the bind does not throw.
                    it.setSpan(span, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }.let {
                    // Copies the builder into an immutable SpannedString, so the TextView keeps a
                    // fixed snapshot rather than a mutable builder.
                    SpannedString(it)
                }
                val commentModel = item.commentComposite.data.comment
                // A deleted comment shows the shared delete message instead of its text, and its
                // image grid is hidden instead of being bound.
                if (commentModel.isAvailable) {
                    notifyCommentHolder.bindComment(commentModel.text)
                    notifyCommentHolder.bindImages(commentModel.images, clickCallback)
                } else {
                    notifyCommentHolder.bindComment(
                        App.context.getString(R.string.notify_common_delete_message)
                    )
                    // Set directly because bindImages is skipped on this path; a recycled holder
                    // that showed images for an earlier row must hide them.
                    notifyCommentHolder.viewBinding.multiImageView.visibility = View.GONE
                }

                // The reply button appears only for comments that still exist, so the user cannot
                // answer a removed comment.
                notifyCommentHolder.viewBinding.replyView.visibility =
                    if (commentModel.isAvailable) View.VISIBLE else View.GONE
                // reply is the earlier comment this one answers. When it is null, discussion
                // comments quote the discussion post instead, and story comments show no quote.
                val reply: CommentWithUser? = item.commentComposite.reply
                when (item.notify.type) {
                    "collection_discussion_comment_new" ->
                        if (reply == null) {
                            val discussCompositeModel = item.discussComposite

                            // discussComposite may be absent; the quote block is then hidden
                            // rather than left with stale content.
                            if (discussCompositeModel == null) {
                                notifyCommentHolder.viewBinding.quoteLayout.visibility = View.GONE
                            } else {
                                notifyCommentHolder.viewBinding.quoteLayout.visibility = View.VISIBLE
                                val collection = discussCompositeModel.collection

                                // An available post is quoted in fade_white_60, prefixed with the
                                // "me" label in v1_green_secondary. This branch always uses the
                                // "me" label and never an author name.
                                if (collection.isAvailable) {
                                    notifyCommentHolder.viewBinding.quoteTextView.setTextColor(
                                        ContextCompat.getColor(
                                            notifyCommentHolder.viewBinding.quoteTextView.context,
                                            R.color.fade_white_60
                                        )
                                    )

                                    // Fresh builder, so start is 0 and the green span covers just
                                    // the "me" text appended next.
                                    val builder = SpannableStringBuilder()

                                    val spanColor =
                                        ContextCompat.getColor(App.context, R.color.v1_green_secondary)
                                    val span = ForegroundColorSpan(spanColor)
                                    val start = builder.length
                                    builder.append(App.context.getString(R.string.me))
                                    builder.setSpan(
                                        span,
                                        start,
                                        builder.length,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                    )

                                    // A full-width colon separates the green prefix from the post
                                    // text and falls outside the span.
                                    builder.append("：")

                                    builder.append(collection.text)
                                    // The placeholder is added only when the post has images and
                                    // no text. For example, empty text with two images gives
                                    // "<me>：<image placeholder>", while text with images shows
                                    // only the text.
                                    if (collection.images.isNotEmpty() && collection.text.isNullOrEmpty()) {
                                        builder.append(App.context.getString(R.string.notify_common_image_message))
                                    }

                                    notifyCommentHolder.viewBinding.quoteTextView.text =
                                        SpannedString(builder)
                                    // availability is passed through (true on this path), together
                                    // with the callback so that quoted images can be tapped.
                                    notifyCommentHolder.bindQuoteImage(
                                        collection.images,
                                        collection.isAvailable,
                                        clickCallback
                                    )
                                } else {
                                    // A deleted post: the quote image is hidden directly, the text
                                    // is dimmed to fade_white_30 and replaced by the delete
                                    // message.
                                    notifyCommentHolder.viewBinding.quoteImageView.visibility =
                                        View.GONE
                                    notifyCommentHolder.viewBinding.quoteTextView.setTextColor(
                                        ContextCompat.getColor(
                                            notifyCommentHolder.viewBinding.quoteTextView.context,
                                            R.color.fade_white_30
                                        )
                                    )
                                    notifyCommentHolder.viewBinding.quoteTextView.text =
                                        App.context.getString(R.string.notify_common_delete_message)
                                }
                            }
                        } else {
                            // When a reply target exists the quote is always shown, even if that
                            // comment was deleted, so the delete message can stand in for it.
                            notifyCommentHolder.viewBinding.quoteLayout.visibility = View.VISIBLE
                            if (reply.comment.isAvailable) {
                                // isSelf needs a non-empty uuid on the replied-to user that equals
                                // the logged-in user's uuid. The emptiness check stops a null uuid
                                // on both sides from matching. With nobody logged in, user?.uuid
                                // is null, so any non-empty uuid yields false.
                                val isSelf =
                                    !reply.user.uuid.isNullOrEmpty() && UserSession.instance.user?.uuid == reply.user.uuid
                                notifyCommentHolder.viewBinding.quoteTextView.setTextColor(
                                    ContextCompat.getColor(
                                        notifyCommentHolder.viewBinding.quoteTextView.context,
                                        R.color.fade_white_60
                                    )
                                )

                                val builder = SpannableStringBuilder()

                                val spanColor =
                                    ContextCompat.getColor(App.context, R.color.v1_green_secondary)
                                val span = ForegroundColorSpan(spanColor)
                                val start = builder.length
                                // Own comments are prefixed with the "me" label, others with the
                                // author's name. Only this prefix is green.
                                builder.append(
                                    if (isSelf) {
                                        App.context.getString(R.string.me)
                                    } else {
                                        reply.user.name
                                    }
                                )
                                builder.setSpan(
                                    span,
                                    start,
                                    builder.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )

                                // Same placeholder rule as the post quote. For example, reply text
                                // empty with one image gives "<name>：<image placeholder>".
                                builder.append("：").append(reply.comment.text)
                                if (reply.comment.images.isNotEmpty() && reply.comment.text.isNullOrEmpty()) {
                                    builder.append(App.context.getString(R.string.notify_common_image_message))
                                }

                                notifyCommentHolder.viewBinding.quoteTextView.text =
                                    SpannedString(builder)
                            } else {
                                // A deleted reply target is dimmed to fade_white_30 and shows the
                                // delete message instead of its text.
                                notifyCommentHolder.viewBinding.quoteTextView.setTextColor(
                                    ContextCompat.getColor(
                                        notifyCommentHolder.viewBinding.quoteTextView.context,
                                        R.color.fade_white_30
                                    )
                                )
                                notifyCommentHolder.viewBinding.quoteTextView.text =
                                    App.context.getString(R.string.notify_common_delete_message)
                            }
                            // Called on both paths with the availability flag, leaving it to
                            // bindQuoteImage to handle images of a deleted comment.
                            notifyCommentHolder.bindQuoteImage(
                                reply.comment.images,
                                reply.comment.isAvailable,
                                clickCallback
                            )
                        }
                    "story_comment_new" ->
                        if (reply == null) {
                            // A story comment without a reply target has nothing to quote.
                            notifyCommentHolder.viewBinding.quoteLayout.visibility = View.GONE
                        } else {
                            // Mirrors the discussion reply branch step for step; the two blocks
                            // must be changed together to keep story and discussion rows alike.
                            notifyCommentHolder.viewBinding.quoteLayout.visibility = View.VISIBLE
                            if (reply.comment.isAvailable) {
                                val isSelf =
                                    !reply.user.uuid.isNullOrEmpty() && UserSession.instance.user?.uuid == reply.user.uuid
                                notifyCommentHolder.viewBinding.quoteTextView.setTextColor(
                                    ContextCompat.getColor(
                                        notifyCommentHolder.viewBinding.quoteTextView.context,
                                        R.color.fade_white_60
                                    )
                                )

                                val builder = SpannableStringBuilder()

                                val spanColor =
                                    ContextCompat.getColor(App.context, R.color.v1_green_secondary)
                                val span = ForegroundColorSpan(spanColor)
                                val start = builder.length
                                builder.append(
                                    if (isSelf) {
                                        App.context.getString(R.string.me)
                                    } else {
                                        reply.user.name
                                    }
                                )
                                builder.setSpan(
                                    span,
                                    start,
                                    builder.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )

                                builder.append("：").append(reply.comment.text)
                                if (reply.comment.images.isNotEmpty() && reply.comment.text.isNullOrEmpty()) {
                                    builder.append(App.context.getString(R.string.notify_common_image_message))
                                }

                                notifyCommentHolder.viewBinding.quoteTextView.text =
                                    SpannedString(builder)
                            } else {
                                notifyCommentHolder.viewBinding.quoteTextView.setTextColor(
                                    ContextCompat.getColor(
                                        notifyCommentHolder.viewBinding.quoteTextView.context,
                                        R.color.fade_white_30
                                    )
                                )
                                notifyCommentHolder.viewBinding.quoteTextView.text =
                                    App.context.getString(R.string.notify_common_delete_message)
                            }
                            notifyCommentHolder.bindQuoteImage(
                                reply.comment.images,
                                reply.comment.isAvailable,
                                clickCallback
                            )
                        }
                }

                // Picks the tag labels. Story comments show the raw collection name with a
                // collection icon and never a role. Discussion comments wrap the name in
                // notify_discuss_base_format with a discuss icon and may also show a role.
                when (item.notify.type) {
                    "story_comment_new" -> {
                        val collectionName = item.collectionName
                        if (collectionName.isNullOrEmpty()) {
                            notifyCommentHolder.viewBinding.collectionLabelView.visibility = View.GONE
                        } else {
                            notifyCommentHolder.viewBinding.collectionLabelView.visibility = View.VISIBLE
                            notifyCommentHolder.viewBinding.collectionLabelView.text = collectionName
                            // The icon is tinted fade_white_40 and given the holder's spacing for
                            // both spacing arguments, the same as every other tag in this adapter.
                            SkyButton.applyIconResource(notifyCommentHolder.viewBinding.collectionLabelView, R.drawable.ic_tag_collection,
                                notifyCommentHolder.spacing, notifyCommentHolder.spacing, ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_40)))
                        }
                        notifyCommentHolder.viewBinding.roleLabelView.visibility = View.GONE
                    }
                    "collection_discussion_comment_new" -> {
                        val collectionName = item.collectionName
                        if (collectionName.isNullOrEmpty()) {
                            notifyCommentHolder.viewBinding.collectionLabelView.visibility = View.GONE
                        } else {
                            notifyCommentHolder.viewBinding.collectionLabelView.visibility = View.VISIBLE
                            notifyCommentHolder.viewBinding.collectionLabelView.text =
                                App.context.getString(R.string.notify_discuss_base_format, collectionName)
                            SkyButton.applyIconResource(notifyCommentHolder.viewBinding.collectionLabelView, R.drawable.ic_tag_discuss,
                                notifyCommentHolder.spacing, notifyCommentHolder.spacing, ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_40)))
                        }

                        // The role comes from the discussion composite; a missing composite or a
                        // null role hides the label.
                        val role = item.discussComposite?.role
                        if (role == null) {
                            notifyCommentHolder.viewBinding.roleLabelView.visibility = View.GONE
                        } else {
                            notifyCommentHolder.viewBinding.roleLabelView.visibility = View.VISIBLE
                            notifyCommentHolder.viewBinding.roleLabelView.text =
                                App.context.getString(R.string.notify_discuss_base_format, role.name)
                            SkyButton.applyIconResource(notifyCommentHolder.viewBinding.roleLabelView, R.drawable.ic_tag_role,
                                notifyCommentHolder.spacing, notifyCommentHolder.spacing, ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_40)))
                        }
                    }
                }

                // Click handling is wired last, after every view is filled, using the same
                // callback that was given to the image binds above.
                notifyCommentHolder.bindClicks(item, clickCallback)
            }
            R.layout.item_notify_page_liked -> {
                // This cast holds only because getItemViewType maps NotifyLiked to this layout.
                val item = getItem(position) as NotifyEvent.NotifyLiked
                val notifyLikedHolder = holder as QuoteImageNotifyViewHolder
                val clickCallback = callback
                val notify = item.notify
                val user = item.fromUser
                val comment = item.commentComposite
                notifyLikedHolder.viewBinding.nameView.text = user.name
                notifyLikedHolder.viewBinding.avatarView.setImageURI(
                    ApiUrls.ImageUrls.buildIconUrl(
                        user.avatarUuid,
                        notifyLikedHolder.avatarSize
                    )
                )
                // Built the same way as the comment row's time line: relative time, a space, then
                // a label in fade_white_60 chosen by type.
                notifyLikedHolder.viewBinding.timeView.text = SpannableStringBuilder().also {
                    it.append(Date(notify.createTime).formatRelative())
                    it.append(" ")
                    val spanColor =
                        ContextCompat.getColor(App.context, R.color.fade_white_60)
                    val span = ForegroundColorSpan(spanColor)
                    val start = it.length
                    it.append(
                        when (notify.type) {
                            "story_comment_liked",
                            "collection_discussion_comment_liked" -> {
                                // commentComposite is nullable for likes. A null composite falls
                                // to the plain liked label, the same as a liked top-level comment;
                                // a liked comment that is itself a reply gets the reply-liked
                                // label.
                                if (comment?.reply != null) {
                                    App.context.getString(R.string.notify_comment_reply_liked)
                                } else {
                                    App.context.getString(R.string.notify_comment_liked)
                                }
                            }
                            "collection_discussion_liked" -> {
                                // A like on a discussion post itself has no reply case. Types not
                                // listed, "system" among them, get an empty label with a
                                // zero-length span.
                                App.context.getString(R.string.notify_discuss_liked)
                            }
                            else -> {
                                ""
                            }
                        }
                    )
                    it.setSpan(span, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }.let {
                    SpannedString(it)
                }

                // Picks the quote source by type: the liked comment's text, the liked discussion
                // post's text, or the system notification's own text.
                when (item.notify.type) {
                    "story_comment_liked",
                    "collection_discussion_comment_liked" -> {
                        // A null composite or missing data hides the quote block.
                        val commentWithUser = item.commentComposite?.data
                        if (commentWithUser == null) {
                            notifyLikedHolder.viewBinding.quoteLayout.visibility = View.GONE
                        } else {
                            notifyLikedHolder.viewBinding.quoteLayout.visibility = View.VISIBLE
                            // Passes text and availability to the holder's buildMessageText, the
                            // same helper used for discussion posts below, so both quote kinds are
                            // built one way.
                            notifyLikedHolder.viewBinding.quoteTextView.text =
                                QuoteImageNotifyViewHolder.buildMessageText(commentWithUser.comment.text, commentWithUser.comment.isAvailable)
                            notifyLikedHolder.bindQuoteImage(
                                commentWithUser.comment.images,
                                commentWithUser.comment.isAvailable,
                                clickCallback
                            )
                        }
                    }
                    "collection_discussion_liked" -> {
                        // A missing discussion composite hides the quote block.
                        val discussCompositeModel = item.discussComposite

                        if (discussCompositeModel == null) {
                            notifyLikedHolder.viewBinding.quoteLayout.visibility = View.GONE
                        } else {
                            notifyLikedHolder.viewBinding.quoteLayout.visibility = View.VISIBLE
                            notifyLikedHolder.viewBinding.quoteTextView.text =
                                QuoteImageNotifyViewHolder.buildMessageText(
                                    discussCompositeModel.collection.text,
                                    discussCompositeModel.collection.isAvailable
                                )
                            notifyLikedHolder.bindQuoteImage(
                                discussCompositeModel.collection.images,
                                discussCompositeModel.collection.isAvailable,
                                clickCallback
                            )
                        }
                    }
                    "system" -> {
                        // A system message quotes its own text.
                        notifyLikedHolder.viewBinding.quoteLayout.visibility = View.VISIBLE
                        // Raw notification text is used without a name prefix or buildMessageText.
                        notifyLikedHolder.viewBinding.quoteTextView.text = notify.text
                        // A system quote has no image list and is marked unavailable.
                        notifyLikedHolder.bindQuoteImage(null, false, clickCallback)
                    }
                }

                // Tag labels for likes: story comment likes are treated as story rows, and both
                // discussion like types share the discussion format and role tag.
                when (item.notify.type) {
                    "story_comment_liked" -> {
                        val collectionName = item.collectionName
                        if (collectionName.isNullOrEmpty()) {
                            notifyLikedHolder.viewBinding.collectionLabelView.visibility = View.GONE
                        } else {
                            notifyLikedHolder.viewBinding.collectionLabelView.visibility = View.VISIBLE
                            notifyLikedHolder.viewBinding.collectionLabelView.text = collectionName
                            SkyButton.applyIconResource(notifyLikedHolder.viewBinding.collectionLabelView, R.drawable.ic_tag_collection,
                                notifyLikedHolder.spacing, notifyLikedHolder.spacing, ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_40)))
                        }
                        notifyLikedHolder.viewBinding.roleLabelView.visibility = View.GONE
                    }
                    "collection_discussion_comment_liked",
                    "collection_discussion_liked" -> {
                        val collectionName = item.collectionName
                        if (collectionName.isNullOrEmpty()) {
                            notifyLikedHolder.viewBinding.collectionLabelView.visibility = View.GONE
                        } else {
                            notifyLikedHolder.viewBinding.collectionLabelView.visibility = View.VISIBLE
                            notifyLikedHolder.viewBinding.collectionLabelView.text =
                                App.context.getString(R.string.notify_discuss_base_format, collectionName)
                            SkyButton.applyIconResource(notifyLikedHolder.viewBinding.collectionLabelView, R.drawable.ic_tag_discuss,
                                notifyLikedHolder.spacing, notifyLikedHolder.spacing, ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_40)))
                        }

                        // The role is read from the same discussComposite as the quote. For
                        // comment likes that composite may be null, which hides the role tag.
                        val role = item.discussComposite?.role
                        if (role == null) {
                            notifyLikedHolder.viewBinding.roleLabelView.visibility = View.GONE
                        } else {
                            notifyLikedHolder.viewBinding.roleLabelView.visibility = View.VISIBLE
                            notifyLikedHolder.viewBinding.roleLabelView.text =
                                App.context.getString(R.string.notify_discuss_base_format, role.name)
                            SkyButton.applyIconResource(notifyLikedHolder.viewBinding.roleLabelView, R.drawable.ic_tag_role,
                                notifyLikedHolder.spacing, notifyLikedHolder.spacing, ColorStateList.valueOf(ContextCompat.getColor(App.context, R.color.fade_white_40)))
                        }
                    }
                }

                // Click and remaining holder wiring run last, after all views above are filled.
                notifyLikedHolder.bind(item, clickCallback)
            }
            // Unavailable events are bound entirely by CommentNotifyViewHolder.bind with the
            // shared callback; the cast depends on the mapping in onCreateViewHolder.
            R.layout.item_notify_page_unavailable -> {
                (holder as CommentNotifyViewHolder).bind(
                    getItem(position) as NotifyEvent.NotifyUnavailable,
                    callback
                )
            }
            // Follow events are bound entirely by FollowNotifyViewHolder.bind, with the same cast
            // dependency on onCreateViewHolder.
            R.layout.item_notify_page_user_follow -> {
                (holder as FollowNotifyViewHolder).bind(getItem(position) as NotifyEvent.NotifyFollow, callback)
            }
        }
    }
}
