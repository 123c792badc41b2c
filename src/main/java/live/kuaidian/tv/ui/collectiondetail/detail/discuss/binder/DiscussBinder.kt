/*
 * Binds one comment layout: the thumbnails, the like count and icon, and the click callbacks, each
 * sent to an optional Listener. A holder calls bindImages, bindLikeState and bindClickListeners on
 * each bind, and only bindLikeState to refresh a like. Callbacks use the values captured at bind
 * time, except the like tap, which reads the holder's position when tapped. Every Listener call is
 * a safe call, so with a null listener the taps do nothing.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.binder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import li.etc.skywidget.ExpandableTextView
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CommentItemBinding
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.network.api.url.ApiUrls

class DiscussBinder(val binding: CommentItemBinding, private val holder: RecyclerView.ViewHolder) {

    /**
     * Pixel size read from a dimension resource through the app context; the holder uses it to
     * build the avatar URL.
     */
    val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_40)

    // Thumbnail width in pixels (60dp)
    private var maxLength = ViewUtils.dpToPx(60f)

    interface Listener {
        var discussClickListener: (CollectionMember) -> Unit

        var roleClickListener: (String) -> Unit

        var moreClickListener: (CollectionMember) -> Unit

        var imageClickListener: (ArrayList<DraweeImage>, Int) -> Unit

        // parentAdapterPosition receives bindingAdapterPosition, which is RecyclerView.NO_POSITION
        // if the row is no longer bound to the adapter when tapped.
        var likeClickListener: (isLiked: Boolean, uuid: String, parentAdapterPosition: Int) -> Unit

        var collectionClickListener: (collectionId: String) -> Unit

        var avatarClickListener: (userId: String) -> Unit
    }

    fun bindImages(images: List<ImageInfo>?, listener: Listener?) {
        if (images.isNullOrEmpty()) {
            binding.multiImageView.visibility = View.GONE
            return
        }

        binding.multiImageView.visibility = View.VISIBLE

        // A null thumbnail URL is replaced by an empty string, so the list keeps one entry per
        // image and tap positions stay aligned with images.
        binding.multiImageView.setData(
            images.map { ApiUrls.ImageUrls.getIconUrl(it.uuid, maxLength) ?: "" },
        ) { draweeViews, pos ->
            listener?.imageClickListener?.invoke(
                images.mapIndexed { i, item ->
                    DraweeImage.Builder().apply {
                        // Each viewer image uses its thumbnail as the low-res source and a full
                        // URL sized to its own width. It takes the on-screen view at the same
                        // index, so images past the end of draweeViews get no view.
                        setSize(item.width, item.height)
                        setLowResUrl(ApiUrls.ImageUrls.getIconUrl(item.uuid, maxLength))
                        setUrl(ApiUrls.ImageUrls.buildUrlWithFormat(item.uuid, item.width))
                        draweeViews.getOrNull(i)?.let { setView(it) }
                    }.build()
                }.run(::ArrayList),
                pos,
            )
        }
    }

    fun bindLikeState(discuss: Discussion, noAnim: Boolean, likeClickListener: ((Boolean, String, Int) -> Unit)?) {
        binding.likeCountView.isActivated = discuss.isLiked
        binding.likeCountView.text = if (discuss.likeCount > 0) {
            discuss.likeCount.toString()
        } else {
            "0"
        }
        // Without animation, a liked item jumps straight to the liked state; otherwise a liked item
        // plays the like animation.
        if (noAnim && discuss.isLiked) {
            binding.likeView.setActive(true)
        } else if (discuss.isLiked) {
            binding.likeView.playAnimation()
        } else {
            binding.likeView.setActive(false)
        }
        // The handler captures this discuss, so the row must be rebound after a like change before
        // the next tap reports the new isLiked.
        binding.likeView.setOnClickListener {
            likeClickListener?.invoke(discuss.isLiked, discuss.uuid, holder.bindingAdapterPosition)
        }
    }

    fun bindClickListeners(discussComposite: CollectionMember, listener: Listener?) {
        binding.avatarView.setOnClickListener {
            listener?.avatarClickListener?.invoke(discussComposite.collection.authorUuid)
        }

        binding.root.setOnClickListener {
            listener?.discussClickListener?.invoke(discussComposite)
        }

        // A long press runs the more button's click and returns true, which consumes it so the
        // row's normal click does not also fire.
        binding.root.setOnLongClickListener {
            binding.moreView.performClick()
            true
        }

        binding.moreView.setOnClickListener {
            listener?.moreClickListener?.invoke(discussComposite)
        }
    }

    fun setOnExpandStateChangeListener(listener: ExpandableTextView.OnExpandStateChangeListener?) {
        binding.expandableView.setOnExpandStateChangeListener(listener)
    }
}
