package li.etc.mediapicker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Simple flow collector that refreshes the page loader on each emission.
 */
class PagingRefreshCollector(
    private val flow: Flow<Unit>,
    private val activity: PickerActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Unlike the other collectors, this one is not tied to the lifecycle and keeps refreshing
        // for as long as the calling scope runs.
        flow.collect {
            activity.pagingAdapterOf.refresh()
        }
    }
}
