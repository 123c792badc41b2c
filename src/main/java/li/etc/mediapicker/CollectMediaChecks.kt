/*
 * Collection runs only while the owner's lifecycle is at least in the given state, and it starts
 * again each time the lifecycle returns to that state. A rejected check leaves the selection
 * unchanged and is not passed on. An accepted check updates the shared store before the view model
 * is told.
 */
package li.etc.mediapicker

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

// Rejects media with an unsupported type or below the minimum size; otherwise updates the selection.
suspend fun Flow<MediaPickerViewModel.MediaCheckData>.collectMediaChecks(
            owner: LifecycleOwner, state: Lifecycle.State, activity: PickerActivity
    ) = owner.lifecycle.repeatOnLifecycle(state) {
        collect { data ->
            when {
                // The type check comes first, so an item that fails both checks shows only the
                // dialog and no toast.
                activity.repository.isUnsupportedMimeType(data.item) -> AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.e_mediaPicker_unsupportedType, data.item.mimeType))
                    .setPositiveButton(R.string.e_mediaPicker_ok, null)
                    .create().show()
                activity.repository.isBelowMinSize(data.item) ->
                    Toast.makeText(
                        activity,
                        activity.getString(
                            R.string.e_mediaPicker_unacceptableSize,
                            activity.repository.config.minWidth,
                            activity.repository.config.minHeight
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                else -> {
                    // A checked item is added and an unchecked one removed, and the store changes
                    // before the confirmation is emitted.
                    when (data.checked) {
                        true -> activity.repository.multiSelectedStore.addItem(data.item)
                        false -> activity.repository.multiSelectedStore.removeItem(data.item)
                    }
                    PickerActivity.viewModelOf(activity).emitMediaCheckConfirm(data)
                }
            }
        }
    }
