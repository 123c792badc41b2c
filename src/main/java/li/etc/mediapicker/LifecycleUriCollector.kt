/*
 * Returns one picked URI as the activity result, collecting the flow only while the lifecycle is
 * at least minActiveState and restarting collection each time it comes back to that state.
 */
package li.etc.mediapicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Lifecycle-aware collector for a flow of single URIs.
 * When a URI arrives, sets the result and finishes the activity.
 */
class LifecycleUriCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Uri>,
    private val activity: PickerActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            flow.collect { uri ->
                val intent = Intent().apply {
                    data = uri
                    // A one-element INTENT_URIS list gives the same result shape as the
                    // multi-select path, which uses the same extra key.
                    putParcelableArrayListExtra("INTENT_URIS", arrayListOf(uri))
                }
                // Unlike multi-select, there is no empty check: any emitted URI finishes the
                // activity.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }
}
