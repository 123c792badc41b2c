/*
 * Holds discuss state shared at activity scope: tabClickEvent carries a requested tab type, and
 * tabSelectChanged reports the tab actually applied. newDiscussViewVisible starts as false.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import live.kuaidian.tv.tools.lifecycle.DefaultValueLiveData
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class CollectionDetailDiscussViewModel : ViewModel() {

    val tabSelectChanged = MutableLiveData<String>()
    val tabClickEvent = TriggerEvent<String>()
    val newDiscussViewVisible = DefaultValueLiveData(false)
    val newDiscussEvent = TriggerEvent<Boolean>()
}
