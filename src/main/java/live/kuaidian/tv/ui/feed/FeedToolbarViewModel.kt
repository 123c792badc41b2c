/*
 * Exposes banner background color and floating toolbar alpha as LiveData, both starting at zero.
 */
package live.kuaidian.tv.ui.feed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FeedToolbarViewModel : ViewModel() {
    val bannerBackgroundColorChanged = MutableLiveData<Int>(0)

    val floatToolbarAlpha = MutableLiveData<Float>(0.0f)
}
