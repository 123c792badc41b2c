package li.etc.mediapicker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import li.etc.paging.pageloader3.PageLoader

/**
 * Collection starts each time the owner reaches the given state and is cancelled when it drops
 * below it, so the flow is collected anew on every return.
 */
suspend fun <T> collectPickerFlowWithLifecycle(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<T>,
    activity: PickerActivity
) = owner.lifecycle.repeatOnLifecycle(state) { flow.collectPickerFlow(activity) }

/**
 * Each emission asks the grid's loader for the page after the loaded ones; the loader skips it
 * while a load is under way or no page is left.
 */
suspend fun <T> Flow<T>.collectPickerFlow(activity: PickerActivity) = collect {
    PageLoader.loadMore(activity.pagingAdapterOf, activity)
}
