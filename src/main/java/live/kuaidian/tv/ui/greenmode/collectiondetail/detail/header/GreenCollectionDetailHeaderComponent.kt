/*
 * Fills and wires a collection detail header: it binds close and play listeners from a
 * HeaderCallback, shows the collection's cover, name, author and counts, picks the play button
 * label, and fades the cover in from a scroll offset. The caller must call bind first, because the
 * setters read viewBinding directly. Only updateFadeAlpha checks isBound, so it is the one method
 * that tolerates being called before binding.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.detail.header

import android.view.View
import androidx.lifecycle.LifecycleOwner
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.StoryDetailHeaderBinding
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.ui.base.BaseContract

class GreenCollectionDetailHeaderComponent(
    private val callback: HeaderCallback
) : BaseContract.ComponentBinding<StoryDetailHeaderBinding>() {
    /**
     * Read once at construction and passed as the requested size when building the cover icon URL.
     */
    val coverSize: Int = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.cover_size_100)

    /**
     * Both listeners are fetched only once, inside bind, so the callback must be able to supply
     * them by then.
     */
    interface HeaderCallback {
        fun getPlayClickListener(): View.OnClickListener
        fun getCloseClickListener(): View.OnClickListener
    }

    override fun bind(viewBinding: StoryDetailHeaderBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        viewBinding.closeView.setOnClickListener(callback.getCloseClickListener())
        viewBinding.playStoryView.setOnClickListener(callback.getPlayClickListener())
    }

    /**
     * Shows the collection: cover, name (also the toolbar title), author and counts.
     */
    fun setCollectionComposite(composite: CollectionWriter) {
        val collection = composite.collection
        viewBinding.coverView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(collection.coverUuid, coverSize))
        viewBinding.nameView.text = collection.name
        viewBinding.toolbarTitle.text = collection.name
        viewBinding.authorView.text = composite.user.name
        viewBinding.playCountView.text = CountFormat.formatCompactCount(collection.playCount)
        viewBinding.likeCountView.text = CountFormat.formatCompactCount(collection.likeCount)
    }

    /**
     * A null or empty value gives play_begin, and any other string gives play_continue; for
     * example, a last-watched story id switches the label to continue.
     */
    fun setPlayButtonText(initValue: String?) {
        viewBinding.playStoryView.text = App.context.getString(
            if (initValue.isNullOrEmpty()) R.string.play_begin else R.string.play_continue
        )
    }

    fun updateFadeAlpha(offset: Float) {
        if (!isBound) return
        // The cover fades in only over the last 20% of the offset range
        var localAlpha = 0f
        if (offset > 0.8f) {
            // Worked example: an offset of 0.9 gives (0.9 - 0.8) / 0.2 = 0.5, and an offset of 1.0
            // gives 1; any offset of 0.8 or below leaves the alpha at 0.
            localAlpha = (offset - 0.8f) / 0.2f
        }
        viewBinding.coverView.alpha = localAlpha
    }
}
