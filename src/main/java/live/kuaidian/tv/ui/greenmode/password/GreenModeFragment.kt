/*
 * Shows the minors' protection declaration with a button that toggles green mode, whose label
 * reflects the current session state. Tapping the button sends a logged-out user to the login
 * screen through an activity-result launcher, and only a RESULT_OK return continues; a logged-in
 * user continues at once. Continuing fetches the user from the server, shows a loading view until
 * the request ends, and on success opens GreenModePasswordActivity, while errors are shown as
 * toasts through ShowMessage. Window insets are applied by InsetsListener, and pending requests
 * live in one CompositeDisposable that is cleared in onDestroy.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.GreenModeDeclarationBinding
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.web.WebViewActivity

class GreenModeFragment : BaseFragment(R.layout.fragment_green_mode) {
    /**
     * Internal so that InsetsListener can set margins on the toolbar and the declaration view.
     */
    internal val viewBinding: GreenModeDeclarationBinding by viewBinding(BindingFunction)
    private val disposables = CompositeDisposable()
    /**
     * Registered as a property because AndroidX requires result launchers to be registered during
     * fragment initialization; a cancelled login does nothing.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            switchGreenMode()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when (val activity = activity) {
            is FragmentContainerActivity -> WindowStyler.setSystemBars(
                requireActivity().window
            )
        }

        with(viewBinding.root) {
            ViewAnimations.setInsetsListener(this, InsetsListener(this@GreenModeFragment))
        }

        with(viewBinding) {
            toolbar.setNavigationOnClickListener { onBackClick(it) }

            with(openView) {
                isActivated =  UserSession.getInstance().isGreenMode()
                // An active mode shows the off label, otherwise the on label.
                text =  App.context.getString(if (isActivated)  R.string.green_mode_off else R.string.green_mode_on)
                setOnClickListener { onToggleClick(it) }
            }

            with(declarationView) {
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append("在您使用之前，请阅读")
                // The bold span covers only the title: the prefix is 10 characters, so the span
                // runs from 10 to 20.
                val start = spanBuilder.length
                spanBuilder.append("《未成年人保护规则》")
                spanBuilder.setSpan(
                    StyleSpan(Typeface.BOLD), start, spanBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                text = SpannedString(spanBuilder)

                // The whole declaration text is clickable, not only the bold title.
                setOnClickListener { onPrivacyClick(it) }
            }
        }

    }



    private fun switchGreenMode() {
        viewBinding.loadingView.visibility = View.VISIBLE
        // Added to disposables so that onDestroy can cancel it; doFinally hides the loading view
        // after success, error or disposal alike.
        disposables.add(
            UserApi.getUser()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally { this.hideLoading() }
                .subscribeBy(ErrorMessageHandler.wrapCallback(ShowMessage)) {
                    // Push registration uses the setting info from the freshly fetched user.
                    if (UserSession.getInstance().isLoggedIn()){
                        UserSession.getInstance().registerPushNow(it.settingInfo)
                    }
                    GreenModePasswordActivity.startActivity(requireActivity())
                }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    companion object {
        @JvmStatic fun start(activity: Activity) {
           FragmentLauncher.startFragment(activity, GreenModeFragment::class.java.name, BaseActivity.createExtras(1), null)
        }
    }

    private fun onBackClick(view: View) {
        // Finishes the hosting activity rather than popping the fragment.
        requireActivity().finish()
    }

    private fun onToggleClick(view: View) {
        if (! UserSession.getInstance().isLoggedIn()) {
            loginLauncher.launch(LandingActivity.createIntent(requireContext()))
        } else {
            switchGreenMode()
        }
    }

    private fun onPrivacyClick(view: View) {
        WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_LEGAL_PRIVACY_FOR_MINORS, false)
    }

    private fun hideLoading() {
        viewBinding.loadingView.visibility = View.GONE
    }

}
