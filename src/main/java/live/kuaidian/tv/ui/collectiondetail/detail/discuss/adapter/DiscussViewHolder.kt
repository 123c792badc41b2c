/*
 * Shows one discussion as a RecyclerView row, handing the inner content binding to a DiscussBinder
 * that handles the image grid, the like state and the click wiring. bind fills the author and text
 * views itself, then delegates the rest to the binder. bindLikeState uses the same binder for a
 * partial refresh. The binder is given this holder so that a like tap reads the row's position
 * when tapped, not when bound.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import li.etc.skycommons.date.formatRelative
import li.etc.skywidget.ExpandableTextView
import live.kuaidian.tv.binding.BaseDiscussPageBinding
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.binder.DiscussBinder

class DiscussViewHolder(viewBinding: BaseDiscussPageBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {

    /**
     * Created once per holder, so the binder keeps this row's content binding and holder for as
     * long as the holder lives.
     */
    private val binder: DiscussBinder = DiscussBinder(viewBinding.content, this)

    companion object {
        fun create(parent: ViewGroup): DiscussViewHolder {
            return DiscussViewHolder(BaseDiscussPageBinding.inflate(LayoutInflater.from(parent.context), parent))
        }
    }

    /**
     * Fills the row from the discussion and its author; a full bind shows the like state without
     * animation.
     */
    fun bind(discussComposite: CollectionMember, listener: DiscussBinder.Listener?) {
        val discuss = discussComposite.collection
        binder.binding.avatarView.setImageURI(
            ApiUrls.ImageUrls.buildIconUrl(discussComposite.user.avatarUuid, binder.avatarSize)
        )
        binder.binding.nameView.text = discussComposite.user.name
        // Date(Long) reads createTime as epoch milliseconds before it is formatted relative to
        // now.
        binder.binding.createTimeView.text = Date(discuss.createTime).formatRelative(true)
        binder.binding.expandableView.setText(discuss.text)
        binder.binding.commentView.text = discuss.commentCount.toString()
        // A null or empty image list hides the grid inside the binder.
        binder.bindImages(discuss.images, listener)
        binder.bindLikeState(discuss, true, listener?.likeClickListener)
        // Listeners are set again on every bind, so a recycled row calls back with the member it
        // currently shows.
        binder.bindClickListeners(discussComposite, listener)
    }

    /**
     * Rebinds only the like state after a like change, animating it.
     */
    fun bindLikeState(discuss: Discussion, likeClickListener: ((Boolean, String, Int) -> Unit)?) {
        binder.bindLikeState(discuss, false, likeClickListener)
    }

    fun setOnExpandStateChangeListener(listener: ExpandableTextView.OnExpandStateChangeListener?) {
        binder.setOnExpandStateChangeListener(listener)
    }
}
