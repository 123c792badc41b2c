/*
 * Captcha step variant that signals completion through the verify-password event instead.
 */
package live.kuaidian.tv.ui.setting.account

class AccountVerifyCaptchaFragment : AccountMobileCaptchaFragment() {
    override fun notifyPasswordComplete() {
        viewModel.onVerifyPasswordInputComplete.call()
    }
}
