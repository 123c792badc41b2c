/*
 * Binds one DiscussHeaderModel into the header layout: author avatar and name, optional text,
 * creation time, an image grid, a collection label and an optional role label. Clicks on images
 * and labels go to the listeners passed in by create, forwarding images or a uuid. The grid
 * adapter is made on the first bind and reused afterwards.
 */
package live.kuaidian.tv.ui.discuss.detail.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Date

import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.DiscussDetailHeaderBinding
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.discuss.detail.DiscussDetailPage
import live.kuaidian.tv.ui.discuss.detail.images.GridImageAdapter

class DiscussHeaderViewHolder(
    private val viewBinding: DiscussDetailHeaderBinding,
    private val photoClickListener: ((DraweeImage) -> Unit)?,
    private val galleryClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)?,
    private val collectionClickListener: ((String) -> Unit)?,
    private val roleClickListener: ((String) -> Unit)?
) : RecyclerView.ViewHolder(viewBinding.root) {
    /**
     * Pixel size of the 40 avatar dimension, passed to buildIconUrl with the avatar uuid.
     */
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(itemView.context, R.dimen.user_avatar_size_40)
    /**
     * Lazy, so the GridImageAdapter wraps gridImage once, on the first bind. Its click lambdas
     * forward to this holder's listeners when tapped.
     */
    private val imageGridLazy = lazy {
        GridImageAdapter(viewBinding.gridImage).also {
            it.largePhotoClickListener = { image ->
                photoClickListener?.invoke(image)
            }
            it.largeGalleryClickListener = { arrayList, index ->
                galleryClickListener?.invoke(arrayList, index)
            }
        }
    }

    fun bind(model: DiscussDetailPage.DiscussHeaderModel?) {
        // A null model hides the whole header. The adapter reports no item then, so this case
        // covers direct calls.
        if (model == null) {
            viewBinding.root.visibility = View.GONE
            return
        } else {
            viewBinding.root.visibility = View.VISIBLE
        }
        viewBinding.avatarView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(model.discussComposite.user.avatarUuid, avatarSize)
        )
        viewBinding.nameView.text = model.discussComposite.user.name
        val text = model.discussComposite.collection.text
        // Every optional view is set both visible and gone, because a recycled holder keeps the
        // visibility from its previous bind.
        if (text == null || text.isEmpty()) {
            viewBinding.textView.visibility = View.GONE
        } else {
            viewBinding.textView.visibility = View.VISIBLE
            viewBinding.textView.text = text
        }
        // Date reads createTime as epoch milliseconds.
        viewBinding.timeView.text = Date(model.discussComposite.collection.createTime).formatRelative(
            useRecent = true
        )
        imageGridLazy.value.bindImages(model.discussComposite.collection.images)
        viewBinding.collectionLabelView.apply {
            this.text = App.context.getString(R.string.notify_discuss_base_format, model.collection.name)
            // Each bind installs a new listener capturing this model, so a click reports the uuid
            // of the model bound last.
            this.setOnClickListener {
                collectionClickListener?.invoke(model.collection.uuid)
            }
        }
        val role = model.discussComposite.role
        if (role == null) {
            viewBinding.roleLabelView.visibility = View.GONE
        } else {
            // Uses the same label format as the collection label, filled with the role name; a
            // click reports the role uuid.
            viewBinding.roleLabelView.visibility = View.VISIBLE
            viewBinding.roleLabelView.apply {
                this.text = App.context.getString(R.string.notify_discuss_base_format, role.name)
                this.setOnClickListener {
                    roleClickListener?.invoke(role.uuid)
                }
            }
        }
    }

    companion object {
        /**
         * Inflates the header binding from the parent's context and wraps it with the given
         * listeners.
         */
        fun create(
            parent: ViewGroup,
            photoClickListener: ((DraweeImage) -> Unit)?,
            galleryClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)?,
            collectionClickListener: ((String) -> Unit)?,
            roleClickListener: ((String) -> Unit)?
        ): DiscussHeaderViewHolder {
            return DiscussHeaderViewHolder(
                viewBinding = DiscussDetailHeaderBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                ),
                photoClickListener = photoClickListener,
                galleryClickListener = galleryClickListener,
                collectionClickListener = collectionClickListener,
                roleClickListener = roleClickListener
            )
        }
    }
}
