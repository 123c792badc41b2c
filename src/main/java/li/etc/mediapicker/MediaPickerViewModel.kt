/*
 * Relays media picker events through a shared ViewModel. Each emit method launches a coroutine in
 * viewModelScope that emits one value into the matching flow, so callers never suspend, and
 * whatever collects that flow receives the event.
 */
package li.etc.mediapicker

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import li.etc.mediapicker.model.Item
import li.etc.paging.async.PageResult

class MediaPickerViewModel : ViewModel() {
    /**
     * Built with no replay or buffer, so an event emitted while nothing collects is dropped, and
     * emit suspends until every current collector takes it. The same holds for each flow below.
     */
    val singleConfirmEvent = MutableSharedFlow<Uri>()

    val itemsAppendEvent = MutableSharedFlow<PageResult<List<Item>>>()

    val loadNextPageEvent = MutableSharedFlow<Unit>()

    val multiConfirmEvent = MutableSharedFlow<Unit>()

    val mediaCheckEvent = MutableSharedFlow<MediaCheckData>()

    val mediaCheckConfirmEvent = MutableSharedFlow<MediaCheckData>()

    fun emitSingleConfirm(uri: Uri) {
        viewModelScope.launch {
            singleConfirmEvent.emit(uri)
        }
    }

    fun emitMediaCheck(check: Boolean, item: Item, position: Int) {
        viewModelScope.launch {
            mediaCheckEvent.emit(
                MediaCheckData(
                    check,
                    item,
                    position
                )
            )
        }
    }

    fun emitMultiConfirm() {
        viewModelScope.launch {
            multiConfirmEvent.emit(Unit)
        }
    }

    fun emitLoadNextPage() {
        viewModelScope.launch {
            loadNextPageEvent.emit(Unit)
        }
    }

    fun emitItemsAppend(result: PageResult<List<Item>>) {
        viewModelScope.launch {
            itemsAppendEvent.emit(result)
        }
    }

    fun emitMediaCheckConfirm(data: MediaCheckData) {
        viewModelScope.launch {
            mediaCheckConfirmEvent.emit(data)
        }
    }

    /**
     * Bundles the check state, the item and its position so one emission describes one toggle.
     */
    data class MediaCheckData(val checked: Boolean, val item: Item, val position: Int)
}
