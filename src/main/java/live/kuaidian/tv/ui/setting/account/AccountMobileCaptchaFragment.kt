/*
 * Runs the screen where the user enters an SMS verification code for the mobile number held in a
 * repository owned by the hosting activity. When the view is created, it asks the server to send a
 * code. If the server instead wants an image captcha, a dialog is shown, and a later success event
 * from the activity-scoped view model starts the same 60-second resend countdown. A finished code
 * is stored in the repository and announced through the view model, which subclasses may override.
 * Subscriptions are disposed when the view is destroyed.
 */
package live.kuaidian.tv.ui.setting.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.VerifyCodeBinding
import live.kuaidian.tv.model.union.CaptchaResult
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.security.CountdownTimer
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.setting.account.captcha.CaptchaViewModel
import live.kuaidian.tv.ui.setting.dialog.ImageCaptchaDialog

open class AccountMobileCaptchaFragment : BaseFragment(R.layout.fragment_account_mobile_captcha) {
    private val viewBinding: VerifyCodeBinding by viewBinding(VerifyCodeBinding::bind)
    protected val viewModel: CaptchaViewModel by activityViewModels()
    private lateinit var repository: AccountMobileRepository

    private var sending: Boolean = false

    private var countdownDisposable: Disposable? = null

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host activity to be AccountMobileCaptchaActivity; any other host
        // throws ClassCastException here.
        repository = (requireActivity() as AccountMobileCaptchaActivity).repository

        viewBinding.toolbar.setNavigationOnClickListener { onBackClick(it) }

        viewBinding.inputViewVerify.requestFocus()
        viewBinding.inputViewVerify.setOnPasswordCompleteListener { text ->
            viewBinding.inputViewVerify.clearPassword()
            requireActivity().window?.let { ViewUtils.hideKeyboard(it.decorView) }
            repository.verifyCode = text.trim()
            notifyPasswordComplete()
        }
        viewBinding.resendView.setOnClickListener { onResendClick(it) }

        // Bound to the view lifecycle, so events arriving after onDestroyView do not touch the
        // released binding.
        viewModel.apiRequestCaptchaSuccessEvent.observe(viewLifecycleOwner) { onCaptchaSuccess(it) }

        requestImageCaptcha()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onResendClick(view: View) {
        viewBinding.inputViewVerify.clearPassword()
        requestImageCaptcha()
    }

    protected open fun notifyPasswordComplete() {
        viewModel.onMobilePasswordInputComplete.call()
    }

    /**
     * The boolean is ignored; any event starts the countdown.
     */
    private fun onCaptchaSuccess(success: Boolean) {
        showCountdown()
    }

    private fun showCountdown() {
        viewBinding.titleView.visibility = View.VISIBLE
        viewBinding.titleView.text = App.context.getString(R.string.account_image_captcha_number_send_format, repository.mobileValue)

        // Disposing any running timer first keeps two countdowns from writing to the same views
        // when a resend succeeds mid-countdown.
        countdownDisposable?.dispose()
        sending = true
        viewBinding.resendView.isEnabled = false
        // Completion and error both clear the sending flag and re-evaluate the resend button. Each
        // tick shows the remaining seconds, so a value of 42 displays as "42s".
        countdownDisposable = CountdownTimer.countdown(60)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy({
                    resetSending()
                    updateSubmitEnabled()
                    viewBinding.resendView.text = App.context.getString(R.string.landing_send_retry)
                }, {
                    resetSending()
                    updateSubmitEnabled()
                    viewBinding.resendView.text = App.context.getString(R.string.landing_send_retry)
                }, {
                    viewBinding.countDownView.text = String.format("%ds", it)
                })
    }

    private fun requestImageCaptcha() {
        // Without a mobile number no request is made and nothing on screen changes.
        val mobile = repository.mobileValue ?: return
        AccountApi.requestMobileCaptcha(mobile, null)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) { captchaResult: CaptchaResult ->
                    if (captchaResult.success) {
                        showCountdown()
                    } else {
                        // The server asks for an image captcha before sending the code
                        val imageCaptchaDialog = ImageCaptchaDialog().apply {
                            arguments = Bundle().apply {
                                putString("bundle_image", captchaResult.imageCaptchaPath)
                                putString("bundle_mobile", mobile)
                            }
                        }
                        DialogUtils.showDialog(imageCaptchaDialog, ImageCaptchaDialog::class.java, requireActivity().supportFragmentManager)
                    }
                }.let { disposables.add(it) }
    }

    private fun resetSending() {
        sending = false
    }

    private fun updateSubmitEnabled() {
        // Resend stays disabled while a countdown runs or when the mobile number is null or empty.
        // After a countdown ends with a number present, it becomes enabled.
        viewBinding.resendView.isEnabled =
                !repository.mobileValue.isNullOrEmpty() && !sending
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown is held outside the composite, so it must be disposed separately.
        countdownDisposable?.dispose()
        disposables.clear()
    }

}
