/*
 * While the owner is at least in the given state, each emitted check re-marks its grid position
 * from the shared selection store, then refreshes the activity's button labels.
 */
package li.etc.mediapicker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun Flow<MediaPickerViewModel.MediaCheckData>.collectAdapterUpdates(
            owner: LifecycleOwner, state: Lifecycle.State, activity: PickerActivity
    ) = owner.lifecycle.repeatOnLifecycle(state) {
        collect { data ->
            activity.mediaAdapter.markSelected(data.position, activity.repository.multiSelectedStore)
            PickerActivity.updateButtonLabels(activity, activity.repository)
        }
    }
