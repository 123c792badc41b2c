/*
 * Hosts the green-mode password flow in one fragment container. On first creation it shows the
 * entry fragment when green mode is off, or the closed fragment when it is on. The view model's
 * events drive the rest. A confirm event swaps in the confirm fragment with the typed password. A
 * jump-to-home event sends the password to the settings API, reloads the user, updates push
 * registration and opens the home screen. Subscriptions live in a CompositeDisposable that is
 * disposed in onDestroy.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.api.SettingsApi
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.feedback.Transitions
import live.kuaidian.tv.tools.security.blockingGet as awaitResult
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.greenmode.password.viewmodel.GreenModePasswordViewModel
import live.kuaidian.tv.ui.home.HomeActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class GreenModePasswordActivity : BaseActivity() {

    /**
     * Collects each request started by the jump-to-home observer so onDestroy can cancel them
     * together.
     */
    private val disposables = CompositeDisposable()

    private val viewModel by viewModels<GreenModePasswordViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        "GreenMode=>" + UserSession.getInstance().getGreenModePassword()
        val isGreenModeOpen = UserSession.getInstance().isGreenMode()
        // Attaches only when the container is empty, so after recreation the restored fragment is
        // kept and no second copy is added.
        if (supportFragmentManager.bindingsFor().isFragmentMissing(R.id.fragment_container)) {
            supportFragmentManager.bindingsFor().attach(
                FragmentNavigator.forClass(
                    R.id.fragment_container,
                    classLoader,
                    if (!isGreenModeOpen) {
                        GreenModePasswordEnterFragment::class.java
                    } else {
                        GreenModePasswordClosedFragment::class.java
                    }
                )
            )
        }

        viewModel.showPasswordConfirmEvent.observe(this, Observer { password ->
            supportFragmentManager.bindingsFor().replace(FragmentNavigator.forFragment(
                R.id.fragment_container,
                GreenModePasswordConfirmFragment().apply {
                    // The password travels in the fragment's arguments under "bundle_password", so
                    // it is kept if the fragment is recreated.
                    arguments = Bundle().apply {
                        putString("bundle_password", password)
                    }
                }
            ).withAnimations(Transitions.SLIDE_RIGHT_LEFT).apply { unique = true })
        })

        viewModel.jumpToHomeEvent.observe(this, Observer { password ->
            LoadingDialogFragment.show(supportFragmentManager, cancelable = false)
            // defer builds the work at subscription time, so both calls run on the IO scheduler in
            // order. The green-mode update must finish first, and if it throws, getUser is never
            // called and onError shows the message.
            val disposable = Single.defer {
                SettingsApi.updateGreenMode(password).awaitResult()
                UserApi.getUser()
            }
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally { LoadingDialogFragment.dismiss(supportFragmentManager) }
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback { errorMessage -> Toaster.showToast(errorMessage) },
                    onSuccess = { user ->
                        UserSession.getInstance().registerPushNow(user.settingInfo)
                        Toaster.showToast(App.context.getString(if (UserSession.getInstance().isGreenMode()) R.string.green_mode_open_message else R.string.green_mode_close_message))
                        HomeActivity.startActivity(this, null)
                    }
                )
            disposables.add(disposable)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests so their callbacks do not touch a destroyed activity.
        disposables.dispose()
    }

    companion object Launcher{
        fun startActivity(context: Context) {
            val intent = Intent(context, GreenModePasswordActivity::class.java)
            intent.putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 4)
            context.startActivity(intent)
        }
    }
}
