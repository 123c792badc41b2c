/*
 * Collects a mobile number as one step of a multi-step account flow. On view creation it takes the
 * AccountMobileRepository owned by the hosting AccountMobileCaptchaActivity and sets the title and
 * hint from that repository's type. It keeps the next button enabled only while the trimmed input
 * is non-empty. Next stores the trimmed number in the repository, then fires an event on the
 * activity-scoped CaptchaViewModel. Subclasses replace the title, hint and event.
 */
package live.kuaidian.tv.ui.setting.account

import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.fragment.app.activityViewModels
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.SimpleTextWatcher
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.InputNumberBinding
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.setting.account.captcha.CaptchaViewModel

open class AccountMobileNumberFragment : BaseFragment(R.layout.fragment_account_mobile_number) {
    /**
     * Activity-scoped, so fragments of the same activity share this instance and its events.
     */
    protected val viewModel by activityViewModels<CaptchaViewModel>()
    private val viewBinding by viewBinding(InputNumberBinding::bind)
    private lateinit var repository: AccountMobileRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException under any other host. Must run before getPageTitle and
        // getInputHint, which read this lateinit field.
        repository = (requireActivity() as AccountMobileCaptchaActivity).repository

        viewBinding.toolbar.setNavigationOnClickListener(::onBackClicked)
        viewBinding.nextView.setOnClickListener(::onNextClicked)
        viewBinding.titleView.text = getPageTitle()
        viewBinding.inputViewNumber.requestFocus()
        viewBinding.inputViewNumber.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                updateNextButtonState(s)
            }
        })
        viewBinding.inputViewNumber.hint = getInputHint()

        // 初始化时更新按钮状态
        updateNextButtonState(viewBinding.inputViewNumber.text)
    }

    private fun updateNextButtonState(editable: Editable?) {
        // Null text counts as empty, and so does whitespace-only input such as "  ".
        val isEmpty = editable?.trim()?.isEmpty() ?: true
        viewBinding.nextView.isEnabled = !isEmpty
    }

    // type: 0 and 1 login, 3 bind, 4 bind new mobile
    protected open fun getPageTitle(): String {
        // Any other type, such as 2, gives an empty title.
        return when (repository.type) {
            0, 1 -> App.context
                .getString(R.string.account_mobile_login_title)

            3 -> App.context
                .getString(R.string.account_mobile_bind_title)

            4 -> App.context
                .getString(R.string.account_mobile_bind_new_mobile_title)

            else -> ""
        }
    }

    protected open fun getInputHint(): String {
        return when (repository.type) {
            0, 1,
            3 -> App.context
                .getString(R.string.account_mobile_input_number_hint)

            4 -> App.context
                .getString(R.string.account_mobile_input_new_number_hint)

            else -> ""
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onNextClicked(view: View) {
        // Trimming means " 138 " is stored as "138".
        val mobileValue = viewBinding.inputViewNumber.text?.trim()?.toString() ?: ""
        if (mobileValue.isEmpty()) {
            Toaster.showToast(R.string.account_mobile_input_number_hint)
            return
        }

        // The repository is shared with the activity, so later steps read this value from it.
        repository.mobileValue = mobileValue
        navigateToNextStep()
    }

    protected open fun navigateToNextStep() {
        viewModel.navigateToMobileCaptchaFragment.call()
    }
}
