/*
 * The main settings screen. It pads itself for the system bars, links each row to a sub-screen or
 * an action, hides rows depending on login state and a ConstantRepository flag, and shows the
 * cache size. Cache measuring, cache clearing and logout run through RxSchedulers: the work runs
 * on IO and results arrive on the main thread. Their disposables share one CompositeDisposable,
 * which onDestroyView clears so that no callback writes to a view binding that no longer exists.
 * Logout shows a loading dialog, calls AccountApi, and then, whatever the result, clears the
 * session, routes to the home screen and finishes the activity.
 */
package live.kuaidian.tv.ui.setting

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.CacheManager
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.SettingsBinding
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.greenmode.password.GreenModeFragment
import live.kuaidian.tv.ui.web.WebViewActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class SettingFragment : BaseFragment(R.layout.fragment_setting) {

    private val viewBinding by viewBinding<SettingsBinding> { SettingsBinding.bind(it) }

    /**
     * clear(), unlike dispose(), leaves the container usable, so a view created again can add new
     * subscriptions to it.
     */
    private val disposables = CompositeDisposable()

    @Suppress("UNUSED_ANONYMOUS_PARAMETER", "MagicNumber")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        WindowStyler.setSystemBars(requireActivity().window)
        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val paddingTop = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, paddingTop, v.paddingRight, v.paddingBottom)
            val padding = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
            // The content gets equal padding on all sides, plus the navigation bar inset at the
            // bottom; for example, if the dimension is 42px and the inset is 63px, the bottom
            // padding is 105px.
            viewBinding.contentLayout.setPadding(
                padding,
                padding,
                padding,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + padding
            )
            WindowStyler.adjustNavigationBarColor(requireActivity().window, insets, R.color.v1_navigation_bar_translucent)
        }
        // This finishes the hosting activity directly, whereas the change-domain screen uses
        // onBackPressed.
        viewBinding.toolbar.setNavigationOnClickListener { requireActivity().finish() }

        viewBinding.accountView.setOnClickListener {
            FragmentLauncher.startFragment(requireActivity(), SettingAccountFragment::class.java.name, BaseActivity.createExtras(1), null)
        }
        viewBinding.pushView.setOnClickListener {
            FragmentLauncher.startFragment(requireActivity(), SettingPushFragment::class.java.name, BaseActivity.createExtras(1), null)
        }
        viewBinding.greenModeView.setOnClickListener { GreenModeFragment.start(requireActivity()) }
        viewBinding.clearCacheView.setOnClickListener {
            // Once the clear completes, the label is reset to zero by updateCacheSize instead of
            // being measured again.
            val disposable = CacheManager.clearCache()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribe { updateCacheSize() }
            disposables.add(disposable)
        }
        viewBinding.aboutView.setOnClickListener {
            FragmentLauncher.startFragment(requireActivity(), SettingAboutFragment::class.java.name, BaseActivity.createExtras(1), null)
        }

        viewBinding.changeDomainView.apply {
            // The flag is read only when the view is created, so a later change does not show or
            // hide this row.
            visibility = if (ConstantRepository.hasNerdsInfo) View.VISIBLE else View.GONE
            setOnClickListener { SettingChangeDomainFragment.start(requireActivity()) }
        }

        viewBinding.hybridDebugView.apply {
            visibility = View.GONE
            setOnClickListener {
                WebViewActivity.startActivity(
                    requireActivity(),
                    ApiUrls.buildUrl("/v1/debug/hybrid"),
                    true
                )
            }
        }

        viewBinding.debugView.apply {
            visibility = View.GONE
            setOnClickListener { }
        }

        viewBinding.logoutView.setOnClickListener { logout() }
        // Login state is read once, and the account and logout rows share the same visibility.
        val loggedInVisibility = if (UserSession.getInstance().isLoggedIn()) View.VISIBLE else View.GONE
        for (itemView in listOf(viewBinding.accountView, viewBinding.logoutView)) {
            itemView.visibility = loggedInVisibility
        }

        // The size is computed off the main thread and formatted on the main thread, so the label
        // stays blank until it arrives.
        val disposable = CacheManager.getCacheSize()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribe {
                    viewBinding.cacheValueView.text = AppUtils.formatFileSize(it)
            }
        disposables.add(disposable)
    }

    /**
     * The label shows the formatted value of zero bytes, without calling CacheManager.getCacheSize
     * again.
     */
    private fun updateCacheSize() {
        viewBinding.cacheValueView.text = AppUtils.formatFileSize(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun logout() {
        LoadingDialogFragment.show(parentFragmentManager, false)
        // The local session is cleared whether or not the request succeeds
        val disposable = AccountApi.logout()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally {
                // doFinally runs after onSuccess or onError and also on disposal. Its steps go in
                // this order: close the loading dialog, drop the session, open the home link, then
                // finish this activity.
                LoadingDialogFragment.dismiss(parentFragmentManager)
                UserSession.getInstance().clear()
                DeepLinkRouter.handle(
                    requireActivity(),
                    DeepLinkRouter.LinkBuilder.buildHomeUri()
                )
                requireActivity().finish()
            }
            .subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { errorMessage -> Toaster.showToast(errorMessage) },
                onSuccess = { }
            )
        disposables.add(disposable)
    }

    companion object
}
