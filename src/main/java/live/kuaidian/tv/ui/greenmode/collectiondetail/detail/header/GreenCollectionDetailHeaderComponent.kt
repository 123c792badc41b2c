package live.kuaidian.tv.ui.greenmode.collectiondetail.detail.header

import android.view.View
import androidx.lifecycle.LifecycleOwner
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.GreenCollectionHeaderBinding
import live.kuaidian.tv.ui.base.BaseContract

class GreenCollectionDetailHeaderComponent(
    private val callback: HeaderCallback
) : BaseContract.ComponentBinding<GreenCollectionHeaderBinding>() {
    val coverSize: Int = ViewUtils.getDimenPixelSize(App.context, R.dimen.cover_size_100)

    interface HeaderCallback {
        fun getPlayClickListener(): View.OnClickListener
        fun getCloseClickListener(): View.OnClickListener
    }

    override fun bind(viewBinding: GreenCollectionHeaderBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        viewBinding.closeButton.setOnClickListener(callback.getCloseClickListener())
        viewBinding.playButton.setOnClickListener(callback.getPlayClickListener())
    }

    /**
     * An empty string counts the same as null, so both show the "begin" label instead of
     * "continue".
     */
    fun setPlayButtonText(initValue: String?) {
        viewBinding.playButton.text = App.context.getString(
            if (initValue.isNullOrEmpty()) R.string.play_begin else R.string.play_continue
        )
    }

    fun updateFadeAlpha(offset: Float) {
        // Calls that arrive before bind or after the binding is released are ignored.
        if (!isBound()) return
        // The cover fades in only over the last 20% of the offset range
        var localAlpha = 0f
        // Example: offset 0.9 gives (0.9 - 0.8) / 0.2 = 0.5; offsets at or below 0.8 keep the
        // cover fully transparent.
        if (offset > 0.8f) {
            localAlpha = (offset - 0.8f) / 0.2f
        }
        viewBinding.coverView.alpha = localAlpha
    }
}
