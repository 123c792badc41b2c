/*
 * Runs a pick-then-crop flow for an Activity or Fragment. startPicker stores the CropConfig and
 * opens the media picker. The pick callback takes the first returned URI and opens
 * CropImageActivity with the stored config. The crop callback hands the cropped URI to the
 * caller's lambda. Both launchers are registered in the constructor, so the helper must be built
 * before the owner reaches STARTED, as the Activity Result API requires. The pending config is
 * kept across owner recreation through SavedStateRegistry, which is hooked up at ON_CREATE.
 */
package live.kuaidian.tv.tools.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry
import li.etc.mediapicker.PickerActivity
import li.etc.mediapicker.config.PickerConfig
import live.kuaidian.tv.App
import live.kuaidian.tv.ui.crop.CropImageActivity

class CropHelper : SavedStateRegistry.SavedStateProvider {

    companion object {
        private const val SAVED_BUNDLE_KEY = "provider_saved_config"
        private const val BUNDLE_CONFIG = "CropHelper.bundle_config"

        /**
         * Reacts only to ON_CREATE. That is the point where the registry is attached and restored
         * state can be consumed; every other event is ignored.
         */
        private fun onActivityLifecycle(
            helper: CropHelper, activity: ComponentActivity,
            owner: LifecycleOwner, event: Lifecycle.Event,
        ) {
            if (event == Lifecycle.Event.ON_CREATE) {
                helper.registerSavedState(activity.savedStateRegistry)
            }
        }

        private fun onFragmentLifecycle(
            helper: CropHelper, fragment: Fragment,
            owner: LifecycleOwner, event: Lifecycle.Event,
        ) {
            if (event == Lifecycle.Event.ON_CREATE) {
                helper.registerSavedState(fragment.savedStateRegistry)
            }
        }
    }

    /**
     * Pending config for the flow that is running. It stays null until startPicker runs or state
     * is restored, and the pick callback does nothing while it is null.
     */
    private var cropConfig: CropConfig? = null

    private val pickResultCallback: ActivityResultCallback<ActivityResult> =
        ActivityResultCallback { result ->
            val cropConfig = this.cropConfig ?: return@ActivityResultCallback
            // Only the first URI in the "INTENT_URIS" list is cropped. A missing config or a
            // missing URI ends the callback before the result code is checked.
            val originUri = result.data?.getParcelableArrayListExtra<Uri>("INTENT_URIS")?.firstOrNull()
                ?: return@ActivityResultCallback
            if (result.resultCode != Activity.RESULT_OK) return@ActivityResultCallback
            cropImageActivity?.launch(CropImageActivity.createIntent(App.context, originUri, cropConfig))
        }

    /**
     * A cancelled crop, or one with no data URI, is dropped without calling onResultCallback.
     */
    private val cropResultCallback: ActivityResultCallback<ActivityResult> =
        ActivityResultCallback { result ->
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                onResultCallback?.invoke(uri)
            }
        }

    private var onResultCallback: ((Uri) -> Unit)? = null
    private var pickImageActivity: ActivityResultLauncher<Intent>? = null
    private var cropImageActivity: ActivityResultLauncher<Intent>? = null

    /**
     * Registration has to happen here, during construction, because launchers registered after the
     * owner is STARTED throw.
     */
    constructor(activity: ComponentActivity, resultCallback: ((Uri) -> Unit)?) {
        onResultCallback = resultCallback

        pickImageActivity = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), pickResultCallback
        )
        cropImageActivity = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), cropResultCallback
        )

        activity.lifecycle.addObserver(LifecycleEventObserver { owner, event ->
            onActivityLifecycle(this, activity, owner, event)
        })
    }

    constructor(fragment: Fragment, resultCallback: ((Uri) -> Unit)?) {
        onResultCallback = resultCallback

        pickImageActivity = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), pickResultCallback
        )
        cropImageActivity = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), cropResultCallback
        )

        fragment.lifecycle.addObserver(LifecycleEventObserver { owner, event ->
            onFragmentLifecycle(this, fragment, owner, event)
        })
    }

    // Restores the pending crop config saved before the owner was recreated
    private fun registerSavedState(registry: SavedStateRegistry) {
        // Registering the provider makes saveState run whenever the owner saves state. The consume
        // call returns null on a first creation, which leaves cropConfig as it was.
        registry.registerSavedStateProvider(SAVED_BUNDLE_KEY, this)
        registry.consumeRestoredStateForKey(SAVED_BUNDLE_KEY)?.let { cropConfig = it.getParcelable(BUNDLE_CONFIG) }
    }

    /**
     * Puts the config in the bundle only when one is pending. After a restore with no config,
     * getParcelable yields null and cropConfig stays null.
     */
    override fun saveState() = Bundle().apply { cropConfig?.let { putParcelable(BUNDLE_CONFIG, it) } }

    /**
     * Overwrites any earlier pending config, so only the most recent request is cropped.
     */
    fun startPicker(cropConfig: CropConfig, pickerConfig: PickerConfig) {
        this.cropConfig = cropConfig

        pickImageActivity?.let { it.launch(PickerActivity.createIntent(App.context, pickerConfig)) }
    }
}
