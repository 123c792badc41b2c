/*
 * Shows the signed-in user's account settings: avatar, invite code, and whether a mobile number,
 * QQ and WeChat are bound, each row opening a bind, change or unbind flow. onViewCreated fits the
 * layout to system-bar insets, draws the avatar at once through bindAccount(null), then calls
 * loadAccount to fetch the account details. Each fetch result goes back through bindAccount, which
 * rebuilds labels and click handlers. Successful unbinds and accepted activity results call
 * loadAccount again. Every request is held in one CompositeDisposable that is cleared when the
 * view is destroyed.
 */
package live.kuaidian.tv.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.AccountBindBinding
import live.kuaidian.tv.model.union.ContactBinding
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.account.SNSBindActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.setting.account.AccountMobileCaptchaActivity
import live.kuaidian.tv.ui.web.WebViewActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class SettingAccountFragment : BaseFragment(R.layout.fragment_setting_account) {
    companion object {
        /**
         * Request codes that onActivityResult checks before refreshing the account.
         */
        private const val REQUEST_CODE_SNS_BIND = 58
        private const val REQUEST_CODE_MOBILE_CAPTCHA = 60
        private const val REQUEST_CODE_CRACK_MOBILE = 61
    }

    private val viewBindingDelegate = viewBinding(AccountBindBinding::bind)
    private val viewBinding: AccountBindBinding by viewBindingDelegate
    /**
     * Cleared, not disposed, in onDestroyView, so the same container can still take requests if
     * the fragment builds a new view.
     */
    private val disposables = CompositeDisposable()

    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_24)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        WindowStyler.setSystemBars(requireActivity().window)

        // Runs on each inset change. The root is padded down by the status-bar height, and the
        // content gets its bottom padding from the navigation bar plus the spacing; for example, a
        // 48px bar and 42px of spacing give 90px.
        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val statusBarHeight = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, v.paddingBottom)

            val space = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
            viewBinding.contentLayout.updatePadding(
                left = space,
                top = space,
                right = space,
                bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + space
            )

            WindowStyler.adjustNavigationBarColor(
                requireActivity().window,
                insets,
                R.color.v1_navigation_bar_translucent
            )
        }

        viewBinding.toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        viewBinding.suicideView.setOnClickListener {
            WebViewActivity.startActivity(requireActivity(), ApiUrls_Config.URL_ACCOUNT_SUICIDE, true)
        }

        // Called with null first, so the avatar from the current session shows before the network
        // reply arrives.
        bindAccount(null)
        loadAccount()
    }

    private fun loadAccount() {
        // Opened on every fetch, including refreshes after a bind or unbind.
        LoadingDialogFragment.show(requireActivity().supportFragmentManager, false)

        val d = AccountApi.fetchAccountDetails()
            .compose(RxSchedulers.ioToMain())
            .doFinally {
                LoadingDialogFragment.dismiss(requireActivity().supportFragmentManager)
            }
            .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) { account ->
                bindAccount(account)
            }

        disposables.add(d)
    }

    /**
     * Always sets the avatar from the session user, if there is one, even when account is null.
     * Only non-null details go on to fill the rows.
     */
    private fun bindAccount(account: ContactBinding?) {
        UserSession.instance.user?.let {
            viewBinding.avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(it.avatarUuid, avatarSize))
        }

        if (account == null) {
            return
        }

        // Invite code
        with(viewBinding.userCodeView) {
            // A null invite code is treated as empty, so the row is hidden.
            val inviteCode = account.inviteCode.orEmpty()

            if (inviteCode.isEmpty()) {
                isGone = true
            } else {
                isVisible = true
                text = inviteCode
                setOnClickListener {
                    AppUtils.copyToClipboard(App.context, inviteCode)
                }
            }
        }

        val unbindText = App.context.getString(R.string.setting_account_unbind_text)

        // A null or empty value shows the shared "unbind" text instead of a blank label.
        viewBinding.bindMobileTextView.text = account.mobile?.takeIf { it.isNotEmpty() } ?: unbindText
        viewBinding.bindQqTextView.text = account.qq?.takeIf { it.isNotEmpty() } ?: unbindText
        viewBinding.bindWeixinTextView.text = account.weixin?.takeIf { it.isNotEmpty() } ?: unbindText

        // Each handler captures this account snapshot. A bound or unbound state only changes when
        // the fetched account is bound again.
        viewBinding.bindMobileLayout.setOnClickListener {
            if (account.mobile.isNullOrEmpty()) {
                // No number is bound yet, so the captcha screen opens directly with no
                // confirmation.
                AccountMobileCaptchaActivity.startFromFragment(this)
            } else {
                showConfirmDialog(R.string.setting_account_change_bind_mobile_message) {
                    // bundle_type 4: change the bound mobile number
                    val intent = AccountMobileCaptchaActivity.createIntent(requireContext()).apply {
                        putExtra("bundle_type", 4)
                    }
                    // Started for a result, so a successful change reaches onActivityResult and
                    // reloads the account.
                    startActivityForResult(intent, REQUEST_CODE_CRACK_MOBILE)
                }
            }
        }

        viewBinding.bindQqLayout.setOnClickListener {
            if (account.qq.isNullOrEmpty()) {
                // Binding has no confirmation step. The QQ row passes 1 and the WeChat row passes
                // 2, and both use the same request code.
                startActivityForResult(
                    SNSBindActivity.createIntent(requireContext(), 1),
                    REQUEST_CODE_SNS_BIND
                )
            } else {
                showConfirmDialog(R.string.setting_account_unbind_qq_message) {
                    // After a successful unbind the account is fetched again, so the label and this
                    // click handler are rebuilt without the old QQ value.
                    val d = AccountApi.unbindQq().compose(RxSchedulers.ioToMain())
                        .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) {
                            loadAccount()
                        }

                    disposables.add(d)
                }
            }
        }

        viewBinding.bindWeixinLayout.setOnClickListener {
            if (account.weixin.isNullOrEmpty()) {
                startActivityForResult(
                    SNSBindActivity.createIntent(requireContext(), 2),
                    REQUEST_CODE_SNS_BIND
                )
            } else {
                showConfirmDialog(R.string.setting_account_unbind_weixin_message) {
                    // After a successful unbind the account is fetched again, so the label and this
                    // click handler are rebuilt without the old WeChat value.
                    val d = AccountApi.unbindWeixin().compose(RxSchedulers.ioToMain())
                        .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) {
                            loadAccount()
                        }

                    disposables.add(d)
                }
            }
        }
    }

    /**
     * The negative button gets no listener, so declining just closes the sheet. onConfirm runs
     * only when OK is pressed.
     */
    private fun showConfirmDialog(@StringRes messageId: Int, onConfirm: () -> Unit) {
        ActionSheetDialog.Builder(requireActivity())
            .setMessage(messageId)
            .setNegativeButton(null)
            .setPositiveButton(R.string.ok) { _, _ ->
                onConfirm.invoke()
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result, or any other request code, leaves the current details on screen.
        // Only a successful bind or mobile flow triggers a new fetch.
        if (resultCode == Activity.RESULT_OK
            && (requestCode == REQUEST_CODE_SNS_BIND
                    || requestCode == REQUEST_CODE_MOBILE_CAPTCHA
                    || requestCode == REQUEST_CODE_CRACK_MOBILE)
        ) {
            loadAccount()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any fetch or unbind still in flight, so no callback touches this view's binding
        // after it is gone.
        disposables.clear()
    }
}
