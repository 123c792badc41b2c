package live.kuaidian.tv.ui.collectiondetail.detail.header

import android.view.View
import androidx.lifecycle.LifecycleOwner
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CollectionDetailHeaderBinding
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.ui.base.BaseContract

class CollectionDetailHeaderComponent(@JvmField val callback: Callback) : BaseContract.ComponentBinding<CollectionDetailHeaderBinding>() {
    companion object {
        /**
         * The view argument is unused; text is trimmed so padding whitespace never reaches the
         * clipboard.
         */
        private fun copyShareId(binding: CollectionDetailHeaderBinding, view: View) {
            AppUtils.copyToClipboard(
                App.context,
                binding.shareIdView.text.trim().toString()
            )
        }
    }

    @JvmField
    val coverSize = ViewUtils.getDimensionPixelSize(App.context, R.dimen.cover_size_100)

    /**
     * Listeners are attached on each bind; the callback's listeners are reused, not copied.
     */
    override fun bind(viewBinding: CollectionDetailHeaderBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        viewBinding.closeView.setOnClickListener(callback.closeClickListener)
        viewBinding.shareView.setOnClickListener(callback.shareClickListener)
        viewBinding.shareIdView.setOnClickListener { v -> copyShareId(viewBinding, v) }
        viewBinding.subscribeView.setOnClickListener(callback.subscribeClickListener)
        viewBinding.playButton.setOnClickListener(callback.playClickListener)
    }

    /**
     * Safe to call before binding or after unbinding: it returns without touching views.
     */
    fun updateHeaderAlpha(alpha: Float) {
        if (!isBound) {
            return
        }
        // Fade in only over the last 20% of the range
        val over80 = if (alpha > 0.8f) (alpha - 0.8f) / 0.2f else 0f
        viewBinding.toolbarBackgroundView.alpha = over80
    }

    /**
     * A null or empty chapter uuid means start from the beginning; otherwise continue playback.
     */
    fun setPlayButtonText(chapterUuid: String?) {
        viewBinding.playButton.setText(
            App.context.getString(if (chapterUuid.isNullOrEmpty()) R.string.play_begin else R.string.play_continue)
        )
    }

    interface Callback {
        val closeClickListener: View.OnClickListener
        val shareClickListener: View.OnClickListener
        val subscribeClickListener: View.OnClickListener
        /**
         * authorClickListener is not wired in bind.
         */
        val authorClickListener: View.OnClickListener
        val playClickListener: View.OnClickListener
    }
}
