/*
 * Number step for verifying the current number. Its title and hint ignore the repository's type.
 * After the parent stores the number, it fires the verify-captcha event instead.
 */
package live.kuaidian.tv.ui.setting.account

import live.kuaidian.tv.App
import live.kuaidian.tv.R

class AccountVerifyNumberFragment : AccountMobileNumberFragment() {
    override fun getPageTitle(): String {
        return App.context.getString(R.string.account_mobile_verify_title)
    }

    override fun getInputHint(): String {
        return App.context.getString(R.string.account_verify_input_current_number_hint)
    }

    override fun navigateToNextStep() {
        viewModel.navigateToVerifyCaptchaFragment.call()
    }
}
