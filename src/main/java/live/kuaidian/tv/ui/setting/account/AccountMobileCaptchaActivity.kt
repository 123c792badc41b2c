/*
 * Runs a multi-step mobile number flow in a single fragment container. It picks the first fragment
 * from the type in the launching intent and swaps fragments when the CaptchaViewModel emits
 * navigation events. AccountMobileRepository is built from the intent and supplies the number,
 * verification code and token used by the API calls. Depending on the type, completed input either
 * calls AccountApi to bind or verify the number, or hands off to SsoLoginActivity, and success
 * returns RESULT_OK to the caller. Rx subscriptions go into one CompositeDisposable that is
 * disposed in onDestroy.
 */
package live.kuaidian.tv.ui.setting.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.view.ViewAnimations
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.AccountMobileCaptchaBinding
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.ui.account.SsoLoginActivity
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.setting.account.captcha.CaptchaViewModel
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class AccountMobileCaptchaActivity : BaseActivity() {
    /**
     * Uses no locking because it is first read on the main thread in onCreate through
     * setContentView.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { AccountMobileCaptchaBinding.inflate(layoutInflater) }

    /**
     * Scoped to this activity, so the instance survives configuration changes.
     */
    private val viewModel by viewModels<CaptchaViewModel>()

    /**
     * Holds the bindMobile and verifyMobile subscriptions so onDestroy can cancel them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var repository: AccountMobileRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        val windowBackgroundColor = ContextCompat.getColor(this, R.color.v1_window_background)
        WindowStyler.setSystemBars(
                window,
                windowBackgroundColor,
                windowBackgroundColor
        )

        // Top padding uses the status bar height even while the bar is hidden. Bottom takes the
        // larger of the navigation bar and keyboard, so with a nav bar of 48 and a keyboard of 300
        // it becomes 300 and the content stays above the keyboard.
        ViewAnimations.setInsetsListener(binding.root) { view, insets ->
            val systemInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())

            val bottom = navInsets.bottom.coerceAtLeast(imeInsets.bottom)
            view.updatePadding(top = systemInsets.top, bottom = bottom)
        }

        repository = AccountMobileRepository(intent)

        // Adds the first fragment only when the container is empty, so a recreated activity keeps
        // its restored fragment instead of restarting the flow.
        if (supportFragmentManager.bindingsFor().isFragmentMissing(R.id.fragment_container)) {
            // Type 4 starts with AccountVerifyNumberFragment, which must be a subtype of
            // AccountMobileNumberFragment to fit this declaration; every other type starts with
            // number entry.
            val fragment: AccountMobileNumberFragment = if (repository.type == 4) {
                AccountVerifyNumberFragment()
            } else AccountMobileNumberFragment()
            supportFragmentManager.bindingsFor().replace(
                    FragmentNavigator.forFragment(R.id.fragment_container, fragment)
            )
        }

        // Added to the back stack, so Back returns from code entry to number entry.
        viewModel.navigateToMobileCaptchaFragment.observe(this) {
            supportFragmentManager.bindingsFor().replace(
                    FragmentNavigator.forClass(
                            R.id.fragment_container,
                            classLoader,
                            AccountMobileCaptchaFragment::class.java
                    ).apply { addToBackStack = true }.withAnimations(Transitions.SLIDE_RIGHT_FADE)
            )
        }

        viewModel.onMobilePasswordInputComplete.observe(this) {
            when (repository.type) {
                // Types 3 and 4 bind the number. For type 4, the token comes from the verify step
                // that stores it in the onVerifyPasswordInputComplete handler.
                3, 4 -> {
                    // A missing number or code ends the handler without feedback or a request.
                    val mobile = repository.mobileValue ?: return@observe
                    val captcha = repository.verifyCode ?: return@observe
                    val token = repository.token

                    LoadingDialogFragment.show(supportFragmentManager, false)
                    // doFinally hides the loading dialog after success, after error, and when the
                    // subscription is disposed.
                    val disposable = AccountApi.bindMobile(mobile, captcha, token)
                            .compose(RxSchedulers.ioToMain())
                            .doFinally { LoadingDialogFragment.dismiss(supportFragmentManager) }
                            .subscribeBy(onError = ErrorMessageHandler.wrapCallback {
                                Toaster.showToast(it)
                            }, onSuccess = {
                                setResult(Activity.RESULT_OK)
                                finish()
                            })
                    disposables.add(disposable)
                }
                // Types 0 and 1 (login) hand the number and code to SsoLoginActivity; this activity finishes
                // only when that returns RESULT_OK under request code 57.
                0, 1 -> {
                    val mobile = repository.mobileValue ?: return@observe
                    val captcha = repository.verifyCode ?: return@observe
                    val intent = SsoLoginActivity.IntentHelper.createIntent(this, 3)
                    intent.putExtra("bundle_mobile", mobile)
                    intent.putExtra("bundle_code", captcha)
                    startActivityForResult(intent, 57)
                }
            }
        }

        // Also pushed onto the back stack, matching the captcha step of the binding flow.
        viewModel.navigateToVerifyCaptchaFragment.observe(this) {
            supportFragmentManager.bindingsFor().replace(
                    FragmentNavigator.forClass(
                            R.id.fragment_container,
                            classLoader,
                            AccountVerifyCaptchaFragment::class.java
                    ).apply { addToBackStack = true }.withAnimations(Transitions.SLIDE_RIGHT_FADE)
            )
        }

        // Verifies the current number first. On success, the token is kept and the flow restarts
        // at number entry for the new number.
        viewModel.onVerifyPasswordInputComplete.observe(this) {
            val mobile = repository.mobileValue ?: return@observe
            val captcha = repository.verifyCode ?: return@observe

            LoadingDialogFragment.show(supportFragmentManager, false)
            val disposable = AccountApi.verifyMobile(mobile, captcha)
                    .compose(RxSchedulers.ioToMain())
                    .doOnEvent { _, _ -> LoadingDialogFragment.dismiss(supportFragmentManager) }
                    .subscribeBy(onError = ErrorMessageHandler.wrapCallback {
                        Toaster.showToast(it)
                    }, onSuccess = {
                        repository.token = it.token
                        supportFragmentManager.bindingsFor().also {
                            try {
                                // Pops back-stack entries down to and including one named after
                                // AccountVerifyCaptchaFragment. Exceptions are only printed, so
                                // the replace below still runs.
                                it.requireFragmentManager.popBackStackImmediate(
                                        AccountVerifyCaptchaFragment::class.java.name,
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                )
                            } catch (t: Exception) {
                                t.printStackTrace()
                            }
                        }
                        supportFragmentManager.bindingsFor().replace(
                                FragmentNavigator.forClass(
                                        R.id.fragment_container,
                                        classLoader,
                                        AccountMobileNumberFragment::class.java
                                ).withAnimations(Transitions.SLIDE_RIGHT_FADE)
                        )
                    })
            // Tracked so onDestroy can dispose it.
            disposables.add(disposable)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels pending requests so their callbacks do not run against a destroyed activity.
        disposables.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful return from the login launched with request code 57 ends this
        // activity; cancelling there leaves the user on the current step.
        if (requestCode == 57 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * Sets no bundle_type extra, so the type comes from whatever AccountMobileRepository reads
         * when that extra is absent. CLEAR_TOP with SINGLE_TOP reuses an instance already on top
         * of the task instead of stacking a new one.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountMobileCaptchaActivity::class.java).apply {
                putExtra(
                        "BaseActivity.INTENT_ANIMATION_TYPE",
                        1
                )
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        }

        /**
         * Type 3 leads to the bind branch. The result goes to the fragment under request code 60.
         */
        fun startFromFragment(fragment: Fragment) {
            val intent = createIntent(fragment.requireContext())
            intent.putExtra(
                    "bundle_type",
                    3
            )
            fragment.startActivityForResult(
                    intent,
                    60
            )
        }
    }
}
