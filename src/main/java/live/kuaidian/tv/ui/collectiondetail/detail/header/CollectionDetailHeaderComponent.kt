/*
 * Wires the collection detail header. bind(viewBinding, lifecycleOwner) attaches the callback's
 * click listeners once, and the share-id view copies its own trimmed text to the clipboard.
 * bind(composite) then fills the cover, name, counts and share id from a CollectionWriter, and
 * hands the subscribe button to bindSubscribe, which is public so it can also refresh that button
 * by itself. updateHeaderAlpha fades the toolbar title as the caller reports progress, and
 * setPlayButtonText picks the play label. These methods read viewBinding, so the view-binding bind
 * must run first; only updateHeaderAlpha checks for that.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.header

import android.view.View
import androidx.lifecycle.LifecycleOwner
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CollectionDetailHeaderBinding
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.base.BaseContract

class CollectionDetailHeaderComponent(@JvmField val callback: Callback) : BaseContract.ComponentBinding<CollectionDetailHeaderBinding>() {
    companion object {
        private fun copyShareId(binding: CollectionDetailHeaderBinding, view: View) {
            AppUtils.copyToClipboard(
                App.context,
                binding.shareIdView.text.trim().toString()
            )
        }
    }

    /**
     * Pixel size of the cover_size_100 dimension, read once at construction and passed to
     * buildIconUrl as the requested icon size.
     */
    @JvmField
    val coverSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.cover_size_100)

    override fun bind(viewBinding: CollectionDetailHeaderBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        viewBinding.closeView.setOnClickListener(callback.closeClickListener)
        viewBinding.shareView.setOnClickListener(callback.shareClickListener)
        // Copies whatever text the view shows at click time, which is the shareUuid last set by
        // bind(composite).
        viewBinding.shareIdView.setOnClickListener { v -> copyShareId(viewBinding, v) }
        viewBinding.subscribeView.setOnClickListener(callback.subscribeClickListener)
        viewBinding.playStoryView.setOnClickListener(callback.playClickListener)
        viewBinding.authorView.setOnClickListener(callback.authorClickListener)
    }

    /**
     * Shows the collection: cover, name (also the toolbar title), author, counts, share id and the
     * subscribe state.
     */
    fun bind(composite: CollectionWriter) {
        val collection = composite.collection
        viewBinding.coverView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(collection.coverUuid, coverSize))
        viewBinding.nameView.text = collection.name
        viewBinding.toolbarTitle.text = collection.name
        viewBinding.authorView.text = composite.user.name
        viewBinding.playCountView.text = CountFormat.formatCompactCount(collection.playCount)
        viewBinding.likeCountView.text = CountFormat.formatCompactCount(collection.likeCount)
        viewBinding.shareIdView.text = collection.shareUuid
        bindSubscribe(collection)
    }

    /**
     * Activated marks the not-yet-subscribed state, as on the role page's subscribe button.
     */
    fun bindSubscribe(collection: Collection2) {
        viewBinding.subscribeView.text = App.context.getString(
            if (collection.isSubscribed) R.string.subscribed else R.string.subscribe
        )
        viewBinding.subscribeView.isActivated = !collection.isSubscribed
    }

    fun updateHeaderAlpha(alpha: Float) {
        // Returning here avoids reading viewBinding when the component is not bound.
        if (!isBound) {
            return
        }
        // Fade in only over the last 20% of the range
        val over80 = if (alpha > 0.8f) (alpha - 0.8f) / 0.2f else 0f
        viewBinding.toolbarTitle.alpha = over80
    }

    fun setPlayButtonText(chapterUuid: String?) {
        // A null or empty chapterUuid selects play_begin; any other value selects play_continue.
        viewBinding.playStoryView.setText(
            App.context.getString(if (chapterUuid.isNullOrEmpty()) R.string.play_begin else R.string.play_continue)
        )
    }

    /**
     * Supplies the listeners that bind(viewBinding, lifecycleOwner) attaches. Each property is
     * read once there, so a value it returns later does not reach an already bound view.
     */
    interface Callback {
        val closeClickListener: View.OnClickListener
        val shareClickListener: View.OnClickListener
        val subscribeClickListener: View.OnClickListener
        /**
         * authorClickListener is wired to the author view in bind.
         */
        val authorClickListener: View.OnClickListener
        val playClickListener: View.OnClickListener
    }
}
