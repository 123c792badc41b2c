/*
 * Runs a single sign-on login behind a loading screen, choosing QQ, Weixin, mobile code or token
 * login from an int extra. QQ and Weixin first wait for an SDK callback or a local broadcast;
 * mobile and token login call AccountApi at once. Every path ends in a Single composed with
 * RxSchedulers.ioToMain(). Success goes to completeLogin, which saves the session, sets RESULT_OK
 * and finishes. Errors show a toast and finish. onDestroy clears the subscriptions collected in
 * disposables and unregisters the Weixin receiver.
 */
package live.kuaidian.tv.ui.account

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.tauth.UiError
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.c.p.T
import li.etc.qq.QqAuth
import li.etc.skycommons.os.WindowStyler
import li.etc.skyhttpclient.d.RxSchedulers
import li.etc.weixin.WeixinApi
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.connectivity.Base64StringCodec
import live.kuaidian.tv.connectivity.BalanceRefresher
import live.kuaidian.tv.connectivity.InfoPrefetcher
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.SerialExecutor
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.union.LoginResult
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.blockingGet as awaitResult
import live.kuaidian.tv.tools.track.AppTrack
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.setting.account.AccountImproveDataFragment
import okhttp3.Cookie

/**
 * 单点登录用的Activity
 */
class SsoLoginActivity : BaseActivity() {

    /**
     * Collects every login subscription, so one clear() in onDestroy disposes whichever request is
     * still pending.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only on the QQ path, so onActivityResult can pass results to the SDK. It stays null for
     * the other login types.
     */
    private var qqAuth: QqAuth? = null

    /**
     * On the Weixin path, receives the broadcast carrying the auth code and exchanges the code for
     * a login result.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code becomes an empty string and is still sent to loginWeixin. The call's
            // outcome then picks onError or onSuccess.
            val code = intent.getStringExtra("bundle_user_code") ?: ""
            val disposable = AccountApi.loginWeixin(code)
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(onError = ErrorMessageHandler.wrapCallback { message ->
                    Toaster.showToast(message)
                    finish()
                }, onSuccess = {
                    completeLogin(this@SsoLoginActivity, it)
                })
            disposables.add(disposable)
        }
    }

    /**
     * Any exception thrown inside the try lands in the catch, which toasts its message and
     * finishes. This covers a missing app, a missing extra and an unknown type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_loading)
        WindowStyler.setSystemBars(window)

        try {
            // The default 0 matches no login type, so an intent without this extra reaches the
            // else branch.
            when (intent.getIntExtra(INTENT_EXTRAS_LOGIN_TYPE, 0)) {
                LOGIN_TYPE_QQ -> {
                    val qqAuth = QqAuth()
                    qqAuth.login(this, QqLoginListener())
                    this.qqAuth = qqAuth
                    if (!qqAuth.isInstalled(this)) {
                        throw Exception(getString(R.string.qq_not_installed))
                    }
                }
                LOGIN_TYPE_WEIXIN -> {
                    val auth = WeixinApi()
                    auth.register(applicationContext)
                    // The auth code arrives later through receiver, so this branch starts no
                    // request itself.
                    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("WXEntryActivity.INTENT_ACTION_WEIXIN_AUTH"))
                    if (!auth.isInstalled()) {
                        throw Exception(getString(R.string.weixin_not_installed))
                    }
                }
                LOGIN_TYPE_MOBILE -> {
                    // Mobile and code are both required. If either is absent, the parameter-error
                    // message is thrown.
                    val mobile = intent.getStringExtra("bundle_mobile") ?: throw Exception(getString(R.string.login_param_error_message))
                    val code = intent.getStringExtra("bundle_code") ?: throw Exception(getString(R.string.login_param_error_message))
                    val disposable = AccountApi.loginMobile(mobile, code)
                        .compose(RxSchedulers.ioToMain())
                        .subscribeBy(onError = ErrorMessageHandler.wrapCallback { message ->
                            Toaster.showToast(message)
                            finish()
                        }, onSuccess = {
                            completeLogin(this@SsoLoginActivity, it)
                        })
                    disposables.add(disposable)
                }
                LOGIN_TYPE_PNV -> {
                    val token = intent.getStringExtra(BUNDLE_TOKEN) ?: throw Exception(getString(R.string.login_param_error_message))
                    val disposable = AccountApi.loginPnv(token)
                        .compose(RxSchedulers.ioToMain())
                        .subscribeBy(onError = ErrorMessageHandler.wrapCallback { message ->
                            Toaster.showToast(message)
                            finish()
                        }, onSuccess = {
                            completeLogin(this@SsoLoginActivity, it)
                        })
                    disposables.add(disposable)
                }
                else -> throw Exception("不支持的登录方式")
            }
        } catch (e: Exception) {
            Toaster.showToast(e.message)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets QqAuth deliver the outcome to QqLoginListener. This does nothing for other login
        // types because qqAuth is null.
        qqAuth?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs for every login type, including those that never registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Disposing pending requests keeps their callbacks from calling finish or completeLogin
        // after destruction.
        disposables.clear()
    }

    /**
     * Receives QqAuth callbacks. Error and cancel finish quietly, with no toast.
     */
    inner class QqLoginListener : QqAuth.Listener {
        override fun onSuccess(token: String, openId: String) {
            // 先用token取得openId和unionId，再登录
            val disposable = Single.defer {
                val qqUnion = AccountApi.fetchQqUnionData(token).awaitResult()
                // The openId passed to onSuccess is not used. Both openId and unionId come from
                // fetchQqUnionData.
                AccountApi.loginQq(qqUnion.openId, token, qqUnion.unionId)
            }
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(onError = ErrorMessageHandler.wrapCallback { message ->
                    Toaster.showToast(message)
                    finish()
                }, onSuccess = {
                    completeLogin(this@SsoLoginActivity, it)
                })
            disposables.add(disposable)
        }

        override fun onError(uiError: UiError) {
            finish()
        }

        override fun onCancel() {
            finish()
        }
    }

    companion object IntentHelper {

        /**
         * Key of the int extra read in onCreate; createIntent fills it.
         */
        const val INTENT_EXTRAS_LOGIN_TYPE = "SsoLoginActivity.INTENT_EXTRAS_LOGIN_TYPE"

        /**
         * 前两个是第三方sdk
         */
        const val LOGIN_TYPE_QQ = 1
        const val LOGIN_TYPE_WEIXIN = 2

        /**
         * Shared success path for all four login types. A required profile update opens
         * AccountImproveDataFragment, but this activity still saves the session and finishes.
         */
        private fun completeLogin(activity: SsoLoginActivity, result: LoginResult) {
            if (result.profileUpdateRequired) {
                FragmentLauncher.startFragment(
                    activity, AccountImproveDataFragment::class.java.name,
                    BaseActivity.createExtras(1), null)
            }
            with(UserSession.instance) {
                val ticket = result.ticket
                // The stored value is T.bytesToBase64 of T.e applied to the ticket bytes, not the
                // raw ticket. The raw ticket goes into the token cookie and into decodedTicket.
                MmkvStore.setString("ticket", T.bytesToBase64(T.e(ticket.toByteArray())))

                // The cookie is scoped to ApiUrls_Config.apiDomain under the name "token".
                Base64StringCodec.getInstance().saveCookie(Cookie.Builder()
                    .domain(ApiUrls_Config.apiDomain)
                    .name("token")
                    .value(ticket)
                    .build())
                decodedTicket = ticket

                // A null user skips saveUser, but the ticket is still saved.
                result.user?.let {
                    saveUser(it)
                }
                registerPush(true)

                // Both tasks are handed to SerialExecutor, so login finishes without waiting for
                // them.
                SerialExecutor.execute(InfoPrefetcher())
                SerialExecutor.execute(BalanceRefresher())
                AppTrack.setVisitorProperties()
            }

            // Only this path sets RESULT_OK. Error paths finish without a result, so the caller
            // sees Android's default RESULT_CANCELED.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }

        /**
         * Types 3 and 4 also need string extras: bundle_mobile and bundle_code, or BUNDLE_TOKEN.
         * createIntent does not add these.
         */
        private const val LOGIN_TYPE_MOBILE = 3
        private const val LOGIN_TYPE_PNV = 4
        private const val BUNDLE_TOKEN = "bundle_token"

        /**
         * Adds only the login type and animation type 3. The caller must add any extras the chosen
         * type needs before starting the activity.
         */
        fun createIntent(context: Context, loginType: Int): Intent {
            val intentPack = Intent(context, SsoLoginActivity::class.java)
            intentPack.putExtra(INTENT_EXTRAS_LOGIN_TYPE, loginType)
            intentPack.putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 3)
            return intentPack
        }

    }
}
