/*
 * Holds the state of one picker run, built from the launching intent. It keeps the config, a
 * multi-selection store whose limit comes from that config, and a current album and thumbnail size
 * that can change.
 */
package li.etc.mediapicker

import android.content.Intent
import li.etc.mediapicker.config.PickerConfig
import li.etc.mediapicker.model.Album
import li.etc.mediapicker.model.Item
import li.etc.mediapicker.model.Selection

class PickerSession(intent: Intent) {

    /**
     * Throws IllegalArgumentException if the intent carries no config under INTENT_PICKER_CONFIG.
     */
    val config: PickerConfig = requireNotNull(
        intent.getParcelableExtra(INTENT_PICKER_CONFIG)
    )
    val multiSelectedStore = Selection(config.multiSelectCount)
    var currentAlbum: Album? = null
    var thumbSize = 0

    fun isUnsupportedMimeType(item: Item) = item.mimeType !in config.mimeTypeSet

    // Only enforced when both minimum dimensions are set.
    fun isBelowMinSize(item: Item) =
        (config.minWidth > 0) && (config.minHeight > 0) &&
                (config.minWidth > item.width || config.minHeight > item.height)

    companion object {
        const val INTENT_PICKER_CONFIG = "INTENT_PICKER_CONFIG"
    }
}
