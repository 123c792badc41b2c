/*
 * Builds the settings "about" screen. When the view is created it pads the layout for the system
 * bars and wires each row to open a legal or support web page, a nested settings fragment, or an
 * update check. It also shows a fixed version label. The update check is the only asynchronous
 * path: it fetches server constants, saves them, then on the main thread either starts the update
 * activity or toasts that the app is already current. One disposable field holds that request, so
 * a repeat tap or the view's destruction cancels the earlier one.
 */
package live.kuaidian.tv.ui.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.DeviceInfo
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.binding.AboutBinding
import live.kuaidian.tv.network.api.ConstantApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.update.AppUpdateActivity
import live.kuaidian.tv.ui.update.AppUpdateHelper
import live.kuaidian.tv.ui.web.WebViewActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class SettingAboutFragment : BaseFragment(R.layout.fragment_setting_about) {

    private val viewBindingDelegate = viewBinding(AboutBinding::bind)
    private val viewBinding: AboutBinding by viewBindingDelegate

    /**
     * Holds the in-flight update request. It is replaced on each check and disposed in
     * onDestroyView, so a late result never reaches a fragment without a view.
     */
    private var updateDisposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        WindowStyler.setSystemBars(requireActivity().window)
        // Runs on every insets dispatch. The root gets the status-bar height as top padding, read
        // while ignoring visibility so the space stays even if the bar is hidden. The content gets
        // equal side padding plus the navigation-bar height at the bottom; for example, 42px
        // spacing and a 48px bar give 90px.
        ViewAnimations.setInsetsListener(viewBinding.root) { v, windowInsets ->
            val insets = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            v.updatePadding(top = insets.top)
            val horizontalPadding = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
            viewBinding.contentLayout.setPadding(
                horizontalPadding,
                horizontalPadding,
                horizontalPadding,
                windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + horizontalPadding
            )
            // Recolours the navigation bar from the same insets each time they change, so it
            // follows the padding just applied.
            WindowStyler.adjustNavigationBarColor(
                requireActivity().window, windowInsets,
                R.color.v1_navigation_bar_translucent
            )
        }

        viewBinding.toolbar.setNavigationOnClickListener(::onBackClick)
        // A tap opens the EULA page and a long press copies the device's Android ID.
        viewBinding.eulaView.run {
            setOnClickListener(::openEula)
            setOnLongClickListener { copyAndroidId() }
        }
        viewBinding.copyRightView.setOnClickListener(::openCopyright)
        viewBinding.privacyView.setOnClickListener(::openPrivacy)
        viewBinding.selfRegulationView.setOnClickListener(::openSelfRegulation)
        viewBinding.systemPermissionView.setOnClickListener(::openPermissionPage)
        viewBinding.personalizeView.setOnClickListener(::openPersonalizedPage)
        viewBinding.feedbackView.setOnClickListener(::openFeedback)
        viewBinding.contactUsView.setOnClickListener(::openContact)
        // A tap runs the update check and a long press shows the full version with its code.
        viewBinding.appVersionLayout.run {
            setOnClickListener(::checkForUpdate)
            setOnLongClickListener(::showVersionInfo)
        }
        // This version text is a literal that appears again in checkForUpdate and showVersionInfo,
        // so all three must be changed together.
        viewBinding.appVersionView.text = "Version 1.08.02"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        updateDisposable?.dispose()
    }

    private fun onBackClick(view: View) {
        requireActivity().finish()
    }

    private fun openEula(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_LEGAL_EULA, false)
    }

    /**
     * Returns true even when the clipboard service is not a ClipboardManager, so the long press is
     * consumed either way. The toast appears only when the copy actually happened.
     */
    private fun copyAndroidId(): Boolean {
        val text = DeviceInfo.getAndroidId(App.context)
        val clipboard = App.context.getSystemService(Context.CLIPBOARD_SERVICE)
        (clipboard as? ClipboardManager)?.let { manager ->
            val data = ClipData.newPlainText(null, text)
            manager.setPrimaryClip(data)

            Toaster.showToast("AID : $text")
        }
        return true
    }

    private fun openCopyright(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_LEGAL_COPY_RIGHT, false)
    }

    private fun openPrivacy(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_LEGAL_PRIVACY, false)
    }

    private fun openSelfRegulation(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_LEGAL_SELF_REGULATION_CONVENTION, false)
    }

    private fun openPermissionPage(view: View) {
        FragmentLauncher.startFragment(
            requireActivity(), SettingPermissionFragment::class.java.name,
            BaseActivity.createExtras(1), null
        )
    }

    private fun openPersonalizedPage(view: View) {
        FragmentLauncher.startFragment(
            requireActivity(), SettingPersonalizedFragment::class.java.name,
            BaseActivity.createExtras(1), null
        )
    }

    private fun openFeedback(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_FEEDBACK, false)
    }

    private fun openContact(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_CONTACT, false)
    }

    // Reloads the server constants, then offers an RC or stable update, or reports that the app is current.
    private fun checkForUpdate(view: View) {
        // Cancels any earlier check first, so a double tap cannot start two requests or open two
        // update screens.
        updateDisposable?.dispose()
        LoadingDialogFragment.show(parentFragmentManager, true)
        updateDisposable = ConstantApi.getConstants()
            .map { constant ->
                ConstantRepository.saveConstant(constant)
                constant
            }
            .compose(RxSchedulers.ioToMain())
            .doFinally { LoadingDialogFragment.dismiss(parentFragmentManager) }
            .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) { constant ->
                val activity = requireActivity()
                var hasUpdate = false

                // In safe mode no update is offered. The stable branch is reached only when an RC
                // URL exists but hasRcUpdate is false, so an empty RC URL skips both branches and
                // ends in the up-to-date toast.
                if (!constant.safeMode) {
                    val rcUrl = constant.createRcApkUrl()
                    if (!rcUrl.isNullOrEmpty()) {
                        if (AppUpdateHelper.hasRcUpdate(constant)) {
                            // The APK cache file is keyed by the version code of the build being
                            // offered: rcVersionCode here and latestVersionCode in the stable
                            // branch.
                            val filePath = StoragePaths.CacheDirs.UpdateCache
                                .getApkFile(constant.rcVersionCode).absolutePath
                            AppUpdateActivity.startActivity(
                                activity, filePath, rcUrl, true, true
                            )
                            hasUpdate = true
                        } else {
                            val stableUrl = constant.createStableApkUrl()
                            if (!stableUrl.isNullOrEmpty() && AppUpdateHelper.hasNewVersion(constant)) {
                                val filePath = StoragePaths.CacheDirs.UpdateCache
                                    .getApkFile(constant.latestVersionCode).absolutePath
                                AppUpdateActivity.startActivity(
                                    activity, filePath, stableUrl, false, false
                                )
                                hasUpdate = true
                            }
                        }
                    }
                }

                // Shows text such as the up-to-date string followed by "(1.08.02-flavor)", where
                // the flavor is taken from AppUtils.appFlavor.
                if (!hasUpdate) {
                    val appName = App.context.getString(R.string.app_update_is_latest)
                    val versionName = "1.08.02"
                    val appFlavor = AppUtils.appFlavor
                    Toaster.showToast("$appName($versionName-$appFlavor)")
                }
            }
    }

    /**
     * Toasts "1.08.02-flavor (10802)" and returns true, so the long press does not also trigger
     * the update check.
     */
    private fun showVersionInfo(view: View): Boolean {
        val versionName = "1.08.02"
        val versionCode = 10802
        val appFlavor = AppUtils.appFlavor
        val versionMessage = "$versionName-$appFlavor ($versionCode)"
        Toaster.showToast(versionMessage)
        return true
    }

    companion object
}
