/*
 * Saves each value passed to setValue to MmkvStore before notifying observers, so the scaling
 * choice outlives the screen.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import androidx.lifecycle.MutableLiveData
import live.kuaidian.tv.connectivity.MmkvStore

class TextureScaleLiveData(scaleToFit: Boolean) : MutableLiveData<Boolean>(scaleToFit) {
    override fun setValue(value: Boolean) {
        MmkvStore.setBoolean("texture_scale_to_fit", value)
        super.setValue(value)
    }
}
