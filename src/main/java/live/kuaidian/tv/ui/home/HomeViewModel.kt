/*
 * Exposes two TriggerEvent fields, one carrying an optional Int and one carrying Unit.
 */
package live.kuaidian.tv.ui.home

import androidx.lifecycle.ViewModel
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class HomeViewModel : ViewModel() {

    val refreshEvent = TriggerEvent<Int?>()
    val appLinkPathEvent = TriggerEvent<Unit?>()
}
