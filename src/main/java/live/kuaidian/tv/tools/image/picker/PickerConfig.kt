/*
 * Holds the picker settings read by PhotoPickAdapter and PhotoViewHolder: the maximum task count
 * (default 9), whether an empty list still shows the add tile, and the space subtracted before
 * tiles are sized.
 */
package live.kuaidian.tv.tools.image.picker

import li.etc.skycommons.view.ViewUtils

class PickerConfig {

    private var maxItemCount = 9
    private var showPickPhotoView = false
    private var space = ViewUtils.dpToPx(88f)

    fun getMaxItemCount(): Int = maxItemCount

    fun setMaxItemCount(value: Int) {
        maxItemCount = value
    }

    fun getShowPickPhotoView(): Boolean = showPickPhotoView

    fun setShowPickPhotoView(value: Boolean) {
        showPickPhotoView = value
    }

    fun getSpace(): Int = space

    fun setSpace(value: Int) {
        space = value
    }

    /**
     * Only space has a builder method; the other settings are changed through the exposed config.
     */
    class Builder {
        @JvmField
        val config: PickerConfig = PickerConfig()
        fun space(space : Int): Builder {
            config.setSpace(space)
            return this
        }
    }
}
