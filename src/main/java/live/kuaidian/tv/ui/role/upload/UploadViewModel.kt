/*
 * Holds an event that carries the new allowed upload count.
 */
package live.kuaidian.tv.ui.role.upload

import androidx.lifecycle.ViewModel
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class UploadViewModel : ViewModel() {
    val allowUploadCountChanged = TriggerEvent<Int>()
}
