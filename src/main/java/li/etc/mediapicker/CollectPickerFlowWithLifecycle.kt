package li.etc.mediapicker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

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
