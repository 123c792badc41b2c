/*
 * Holds an event that signals a new discussion for the role detail screen.
 */
package live.kuaidian.tv.ui.role.detail

import androidx.lifecycle.ViewModel
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class RoleDetailViewModel : ViewModel() {
    val newDiscussEvent = TriggerEvent<Boolean>()

}
