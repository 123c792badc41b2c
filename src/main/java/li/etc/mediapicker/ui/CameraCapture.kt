/*
 * Starts a camera app to take a picture into a new jpeg file shared through the app's
 * FileProvider, and passes that file's uri to resultCallback when the capture succeeds. The target
 * uri lives in capturedUri from launchCamera until the result arrives. It is saved through the
 * activity's SavedStateRegistry, so it survives the activity being recreated while the camera is
 * open. The instance must be built before the activity reaches STARTED, because its init block
 * calls registerForActivityResult.
 */
package li.etc.mediapicker.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.savedstate.SavedStateRegistry
import java.io.File
import java.util.Date
import li.etc.skycommons.date.formatWithPattern

internal class CameraCapture(activity: ComponentActivity, private val resultCallback: ((Uri) -> Unit)?) : SavedStateRegistry.SavedStateProvider {

    private val launcher: ActivityResultLauncher<Uri>
    private var capturedUri: Uri? = null

    init {
        // Waits for ON_CREATE so the registry has already been restored. On a fresh start
        // consumeRestoredStateForKey returns null and capturedUri stays null.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                activity.savedStateRegistry.apply {
                    // The same key is used for registering and consuming, so saveState's bundle
                    // comes back here after recreation.
                    registerSavedStateProvider("provider_saved_uri", this@CameraCapture)
                    val bundle = consumeRestoredStateForKey("provider_saved_uri")
                    if (bundle != null) {
                        capturedUri = bundle.getParcelable("BUNDLE_URI")
                    }
                }
            }
        })
        launcher = activity.registerForActivityResult(TakePictureContract()) {
            // The contract gives true only when the camera app reports a saved picture. A null
            // capturedUri drops the result.
            if (it && capturedUri != null) {
                resultCallback?.invoke(capturedUri!!)
            }
        }
    }


    fun launchCamera(content: Context, cameraDirectory: String) {
        // The name uses the time to the second with the yyyyMMdd_HHmmss pattern, so two launches
        // within one second produce the same file name.
        val photoFile = File(
            File(cameraDirectory),
            "camera_" + Date().formatWithPattern("yyyyMMdd_HHmmss") + ".jpg"
        )
        // The authority must match a FileProvider declared as packageName plus .fileprovider whose
        // paths cover cameraDirectory, or getUriForFile throws.
        val capturedUri =
            FileProvider.getUriForFile(content, content.packageName + ".fileprovider", photoFile)
        // Stored before launching so that the result callback and saveState see this uri.
        this.capturedUri = capturedUri
        launcher.launch(capturedUri)
    }

    override fun saveState(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable("BUNDLE_URI", capturedUri)
        return bundle
    }

    private class TakePictureContract : ActivityResultContracts.TakePicture() {

        override fun createIntent(context: Context, input: Uri): Intent {
            return super.createIntent(context, input).apply {
                // Lets the camera app write the picture to the content uri.
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // Before Lollipop the camera apps must be granted access to the output uri explicitly
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    context.packageManager.queryIntentActivities(this, PackageManager.MATCH_DEFAULT_ONLY)
                    .forEach {
                        context.grantUriPermission(it.activityInfo.packageName, input,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }

            }
        }
    }
}
