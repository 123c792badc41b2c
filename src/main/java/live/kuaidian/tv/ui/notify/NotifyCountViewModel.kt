/*
 * Holds two counts that start at 0. A mediator recomputes the shared flag from both counts
 * whenever either one changes.
 */
package live.kuaidian.tv.ui.notify

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Unread notification counts of the comment and system boxes, shared by the home screen and the
 * notification pages. notifyCountChanged fires on every change of either count, with whether any
 * unread notification is left.
 */
class NotifyCountViewModel : ViewModel() {
    val commentCount = MutableLiveData(0)
    val systemCount = MutableLiveData(0)

    val notifyCountChanged = MediatorLiveData<Boolean>().apply {
        addSource(commentCount) { value = getVisibleCount() > 0 }
        addSource(systemCount) { value = getVisibleCount() > 0 }
    }

    /**
     * A null count counts as 0. For example, comment 2 and system 0 give 2, so the flag is true.
     */
    fun getVisibleCount(): Int = (commentCount.value ?: 0) + (systemCount.value ?: 0)
}
