/*
 * Non-cancelable bottom sheet that requests the storage permissions from PermissionLists as soon
 * as its view is created. It closes itself when every requested permission is granted. If any
 * permission is denied it stays open, offering a cancel button that just closes it and a done
 * button that opens this app's system settings page.
 */
package live.kuaidian.tv.view.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.tools.feedback.Toaster

/**
 * 存储权限申请框
 *
 */
class StoragePermissionDialog : BottomSheetDialogFragment() {

    companion object {

    }

    /**
     * Registered as a property initializer, since result launchers must be registered before the
     * fragment is created.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ::onPermissionResult
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_storage_permission, container, false)
    }

    private fun onPermissionResult(result: Map<String, Boolean>) {
        // Closes only when no entry is false: for example, {A: true, B: false} keeps it open, and
        // an empty result map also closes it.
        if (!result.containsValue(false)) {
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        // 申请权限弹框第一次启动的时候直接触发一次请求(前提是未获取过权限)
        permissionLauncher.launch(PermissionLists.STORAGE_PERMISSIONS)
        view.findViewById<View>(R.id.cancel)!!.setOnClickListener(this::onCancelClicked)
        view.findViewById<View>(R.id.done)!!.setOnClickListener(this::openAppSettings)
    }

    private fun onCancelClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun openAppSettings(view: View) {

        try {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Builds a package-scheme URI from this app's package name so the settings screen
                // opens this app's details page.
                data = Uri.fromParts("package", requireActivity().packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            requireActivity().startActivity(intent)
        } catch (exception: Exception) {
            Toaster.showToast(App.context.getString(R.string.setting_about_system_permission_tip))
        }

    }
}
