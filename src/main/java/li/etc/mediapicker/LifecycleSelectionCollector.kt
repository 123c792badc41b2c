/*
 * Turns each signal from the flow into a picker result; the flow carries no data, so the selected
 * URIs are read from the repository's multi-selected store at the moment of emission. Collection
 * runs only while the lifecycle is at least minActiveState and restarts when it returns there.
 */
package li.etc.mediapicker

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Lifecycle-aware collector for multi-select results.
 * On each emission, gathers all items from MultiSelectedStore and,
 * if there are any, finishes the activity with the selected URIs.
 */
class LifecycleSelectionCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Unit>,
    private val activity: PickerActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            flow.collect {
                val uris = activity.repository.multiSelectedStore.data
                    .map { it.uri }
                // An emission with nothing selected sets no result and leaves the activity open.
                if (uris.isNotEmpty()) {
                    val intent = Intent().apply {
                        // The first selected URI also becomes the Intent's data, while the full
                        // list goes under the INTENT_URIS extra.
                        data = uris.firstOrNull()
                        putParcelableArrayListExtra(
                            "INTENT_URIS",
                            ArrayList(uris),
                        )
                    }
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }
}
