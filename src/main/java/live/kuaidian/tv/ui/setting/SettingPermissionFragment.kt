/*
 * Shows one status label for each of four permission groups: phone state, storage, location and
 * camera. Each time the fragment resumes, it checks every group with PermissionChecker and shows
 * either the "opened" text with the label disabled or the "go to settings" text with it enabled.
 * Tapping any row opens the system app-details page for this package, because permissions must be
 * changed there by hand; if that launch throws, a toast appears instead. onViewCreated must assign
 * the four lateinit labels before onResume writes to them, and the fragment lifecycle creates the
 * view before resuming.
 */
package live.kuaidian.tv.ui.setting

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import li.etc.skycommons.os.PermissionChecker
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseFragment

class SettingPermissionFragment : BaseFragment(R.layout.fragment_setting_permission){
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The labels are kept in fields so onResume can update them later; the !! makes a missing
        // view id fail right here.
        permissionPhoneStateView = view.findViewById<TextView>(R.id.setting_permission_phone_state_view)!!
        permissionStorageView = view.findViewById<TextView>(R.id.setting_permission_storage_view)!!
        permissionLocationView = view.findViewById<TextView>(R.id.setting_permission_location_view)!!
        permissionCameraView = view.findViewById<TextView>(R.id.setting_permission_camera_view)!!

        view.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // All four rows open the same settings page, whatever their status. The click listener
        // sits on the row layout, so disabling the label inside it does not stop the tap.
        view.findViewById<View>(R.id.setting_permission_phone_state_layout)!!.setOnClickListener {
            openAppSettings()
        }
        view.findViewById<View>(R.id.setting_permission_storage_layout)!!.setOnClickListener {
            openAppSettings()
        }
        view.findViewById<View>(R.id.setting_permission_location_layout)!!.setOnClickListener {
            openAppSettings()
        }
        view.findViewById<View>(R.id.setting_permission_camera_layout)!!.setOnClickListener {
            openAppSettings()
        }
    }

    private fun openAppSettings() {
        // 需要手动去系统权限中设置权限
        try{
            requireActivity().apply {
                startActivity(Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The app-details screen is addressed by a "package" URI built from this app's
                    // own package name, so it opens this app's entry.
                    data = Uri.fromParts("package", requireActivity().packageName, null)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }catch (e: Exception){
            // Any exception from startActivity, such as no activity resolving the intent, ends in
            // this tip toast instead of a crash.
            Toaster.showToast(App.context.getString(R.string.setting_about_system_permission_tip))
        }
    }

    private lateinit var permissionPhoneStateView: TextView
    private lateinit var permissionStorageView: TextView
    private lateinit var permissionLocationView: TextView
    private lateinit var permissionCameraView: TextView

    companion object {}

    /**
     * This runs on every resume, including the return from system settings, so grants changed
     * there show up at once.
     */
    override fun onResume() {
        super.onResume()
        // Both strings are loaded once per resume and shared by all four rows.
        val goSettingText = App.context.getString(R.string.permission_go_setting)
        val openText = App.context.getString(R.string.permission_has_open)
        // 设备
        val hasPhoneStatePer = PermissionChecker.hasPermissions(requireContext(), Manifest.permission.READ_PHONE_STATE)
        // If the permission is granted, the label shows the "opened" text and is disabled;
        // otherwise it shows the "go to settings" text and is enabled. The other three rows follow
        // the same pattern.
        if(hasPhoneStatePer){
            permissionPhoneStateView.text = openText
            permissionPhoneStateView.isEnabled = false
        }else{
            permissionPhoneStateView.text = goSettingText
            permissionPhoneStateView.isEnabled = true
        }
        // 存储
        val hasStoragePer = PermissionChecker.hasPermissions(requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Read and write storage are passed in one check, so this row shows a single combined
        // result for both.
        if(hasStoragePer){
            permissionStorageView.text = openText
            permissionStorageView.isEnabled = false
        }else{
            permissionStorageView.text = goSettingText
            permissionStorageView.isEnabled = true
        }
        // 位置
        val hasLocationPer = PermissionChecker.hasPermissions(requireContext(),
            *PermissionLists.LOCATION_PERMISSIONS
        )
        // The location permissions come from the PermissionLists array, spread into the vararg
        // call.
        if(hasLocationPer){
            permissionLocationView.text = openText
            permissionLocationView.isEnabled = false
        }else{
            permissionLocationView.text = goSettingText
            permissionLocationView.isEnabled = true
        }
        // 相机
        val hasCameraPer = PermissionChecker.hasPermissions(requireContext(),
            Manifest.permission.CAMERA
        )
        if(hasCameraPer){
            permissionCameraView.text = openText
            permissionCameraView.isEnabled = false
        }else{
            permissionCameraView.text = goSettingText
            permissionCameraView.isEnabled = true
        }
    }

}
