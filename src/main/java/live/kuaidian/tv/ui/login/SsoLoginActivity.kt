/*
 * Signs the user in by the method named in an intent extra while only a loading layout is shown.
 * onCreate picks the method: QQ and WeChat start their SDKs, whose answers come back later through
 * QqLoginListener (fed by onActivityResult) or WeixinLoginReceiver (fed by a local broadcast).
 * Mobile-code and PNV logins call AccountApi at once. Every successful request ends in
 * handleLoginTicket, which stores the ticket, marks the user logged in, queues PostLoginTask and
 * finishes with RESULT_OK. Failures finish the activity, either directly or through a
 * toast-and-finish callback given to ApiExceptionHandler, and one CompositeDisposable holds all
 * requests so onDestroy can dispose them.
 */
package live.kuaidian.tv.ui.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSON
import com.tencent.tauth.UiError
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.qqsdkwrapper.QqSdkHelper
import li.etc.security.codec.T
import li.etc.skycommons.view.NotchHelper
import li.etc.skycommons.view.WindowHelper
import li.etc.skyhttpclient.rx.NetTransformer
import li.etc.weixinsdkwrapper.WeixinSdkHelper
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.AppUrls
import live.kuaidian.tv.core.CookieStore
import live.kuaidian.tv.core.LocalStore
import live.kuaidian.tv.core.PostLoginTask
import live.kuaidian.tv.core.ThreadDispatcher
import live.kuaidian.tv.core.UserManager
import live.kuaidian.tv.model.account.LoginTicket
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.exception.ApiExceptionHandler
import live.kuaidian.tv.tools.parser.QqUnionParser
import live.kuaidian.tv.tools.ui.FragmentLauncher
import live.kuaidian.tv.tools.ui.Toaster
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.setting.account.AccountImproveDataFragment
import okhttp3.Cookie

/**
 * 单点登录Activity
 */
class SsoLoginActivity : BaseActivity() {
    /**
     * Set only in the QQ branch so onActivityResult can hand the SDK its result; it stays null for
     * the other login types.
     */
    private var qqLogin: QqSdkHelper? = null
    /**
     * Shared by onCreate, the QQ listener and the WeChat receiver, so every request started here
     * is disposed together in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * 微信登录检票的 receiver
     */
    private val weixinReceiver = WeixinLoginReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common_loading)

        // NotchListener chooses between notch layout and fullscreen once detection reports back.
        NotchHelper.detect(App.context, this.window, NotchListener)

        // Every branch reports problems by throwing, whether an app is missing, an extra is absent
        // or the type is unknown. The catch shows the message and finishes, so a bad intent never
        // leaves the loading screen open.
        try {
            // The default 0 matches no constant, so an intent without this extra reaches the else
            // branch and is rejected.
            when (intent.getIntExtra(INTENT_EXTRAS_LOGIN_TYPE, 0)) {
                INTENT_EXTRAS_LOGIN_TYPE_QQ -> {
                    val tencent = QqSdkHelper()
                    tencent.init(this, QqLoginListener())

                    // Stored before login() starts, so onActivityResult can forward the result of
                    // that same login.
                    qqLogin = tencent

                    // 检测QQ
                    if (!tencent.login(this)) throw Exception(getString(R.string.qq_not_installed))
                }
                INTENT_EXTRAS_LOGIN_TYPE_WEIXIN -> {
                    val weixin = WeixinSdkHelper()
                    weixin.init(applicationContext)

                    // Registered before weixin.login() so the broadcast carrying the auth code can
                    // reach the receiver; this is the only branch that registers it.
                    LocalBroadcastManager.getInstance(this)
                            .registerReceiver(weixinReceiver, IntentFilter("WXEntryActivity.INTENT_ACTION_WEIXIN_AUTH"))

                    if (!weixin.login()) throw Exception(getString(R.string.weixin_not_installed))
                }
                INTENT_EXTRAS_LOGIN_TYPE_MOBILE -> {
                    // Both the mobile number and the code are required; if either is missing, the
                    // parameter-error message is thrown.
                    val mobile = intent.getStringExtra(BUNDLE_MOBILE) ?: throw Exception(getString(R.string.login_param_error_message))
                    val code = intent.getStringExtra(BUNDLE_CODE) ?: throw Exception(getString(R.string.login_param_error_message))

                    // On success the ticket goes to handleLoginTicket; on failure
                    // ApiExceptionHandler gets a callback that shows the message and finishes.
                    disposables.add(AccountApi.loginMobile(mobile, code)
                            .compose(NetTransformer.ioToMain())
                            .subscribeBy(
                                    onError = {
                                        ApiExceptionHandler(it) { message ->
                                            Toaster.show(message)
                                            finish()
                                        }
                                    },
                                    onSuccess = { handleLoginTicket(this, it) }
                            ))
                }
                INTENT_EXTRAS_LOGIN_TYPE_PNV -> {
                    // PNV login needs only the value stored under BUNDLE_PNV, whose key is
                    // "bundle_token".
                    val pnv = intent.getStringExtra(BUNDLE_PNV) ?: throw Exception(getString(R.string.login_param_error_message))

                    disposables.add(AccountApi.loginPNV(pnv)
                            .compose(NetTransformer.ioToMain())
                            .subscribeBy(
                                    onError = {
                                        ApiExceptionHandler(it) { message ->
                                            Toaster.show(message)
                                            finish()
                                        }
                                    },
                                    onSuccess = { handleLoginTicket(this, it) }
                            ))
                }
                else -> throw Exception("不支持的登录方式")
            }
        } catch (e : Exception) {
            Toaster.show(e.message)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the QQ SDK deliver its answer to QqLoginListener; for other login types qqLogin is
        // null and nothing is forwarded.
        qqLogin?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs whatever the login type was, including types that never registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver)

        // Disposing stops pending requests from delivering onSuccess or onError to an activity
        // that is already destroyed.
        disposables.dispose()
    }

    /**
     * QQ登录监听器
     */
    private inner class QqLoginListener : QqSdkHelper.LoginListener {
        override fun onLoginSuccess(token: String, openId: String) {
            // Single.defer runs the synchronous getQqUnion call only at subscription, so its
            // exceptions reach onError instead of being thrown here. The openId passed in is not
            // used; both ids come from the parsed union result.
            disposables.add(Single.defer {
                val union = QqUnionParser.parse(AccountApi.getQqUnion(token))
                AccountApi.loginQq(union.openId, token, union.unionId)
            }
                    .compose(NetTransformer.ioToMain())
                    .subscribeBy(
                            onError = {
                                ApiExceptionHandler(it) { message ->
                                    Toaster.show(message)
                                    finish()
                                }
                            },
                            onSuccess = { handleLoginTicket(this@SsoLoginActivity, it) }
                    ))
        }

        override fun onLoginError(uiError: UiError) {
            // Finishes without a toast or a result, so the caller gets the default
            // RESULT_CANCELED.
            finish()
        }

        override fun onLoginCancel() {
            finish()
        }
    }

    /**
     * A nested rather than inner class, so it keeps the activity explicitly to reach its
     * disposables and finish it.
     */
    private class WeixinLoginReceiver(private val activity: SsoLoginActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The WeChat auth code arrives in the broadcast extra "bundle_user_code" and is
            // exchanged for a ticket.
            activity.disposables.add(AccountApi.loginWeixin(intent.getStringExtra("bundle_user_code") ?: "")
                    .compose(NetTransformer.ioToMain())
                    .subscribeBy(
                            onError = {
                                ApiExceptionHandler(it) { message ->
                                    Toaster.show(message)
                                    activity.finish()
                                }
                            },
                            onSuccess = { handleLoginTicket(activity, it) }
                    ))
        }
    }

    private object NotchListener : NotchHelper.Callback {
        override fun onNotchDetected(window: Window?, isDetected: Boolean) {
            // With a notch, fullscreen is cleared and the notch layout and window setup are
            // applied; without one, the window is made fullscreen.
            if (isDetected) {
                window?.apply { clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
                NotchHelper.applyNotchLayout(window)
                WindowHelper.setupWindow(window)
            } else {
                window?.apply { addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
            }
        }
    }

    companion object {
        const val INTENT_EXTRAS_LOGIN_TYPE = "SsoLoginActivity.INTENT_EXTRAS_LOGIN_TYPE"

        /**
         * onCreate handles only these four values; any other value ends in the unsupported-login
         * exception.
         */
        const val INTENT_EXTRAS_LOGIN_TYPE_QQ = 1
        const val INTENT_EXTRAS_LOGIN_TYPE_WEIXIN = 2
        const val INTENT_EXTRAS_LOGIN_TYPE_MOBILE = 3
        const val INTENT_EXTRAS_LOGIN_TYPE_PNV = 4

        const val BUNDLE_MOBILE = "bundle_mobile"
        const val BUNDLE_CODE = "bundle_code"
        const val BUNDLE_PNV = "bundle_token"

        /**
         * 跳转到登录页面
         *
         * @param loginType 登录类型
         */
        fun createIntent(context: Context, loginType: Int) = Intent(context, SsoLoginActivity::class.java).apply {
            putExtra(INTENT_EXTRAS_LOGIN_TYPE, loginType)
            putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 3)
        }

        /**
         * Shared end point of all four login paths. It is static and takes the activity, so the
         * listener and the receiver can call it too. If profileUpdateRequired is set,
         * AccountImproveDataFragment is launched first, and the login state is still saved and the
         * activity finished afterwards.
         */
        fun handleLoginTicket(activity: SsoLoginActivity, loginTicket: LoginTicket) {
            StringBuilder("成功获取 ticket ！").append(JSON.toJSONString(loginTicket))

            if (loginTicket.profileUpdateRequired) FragmentLauncher.launch(activity, AccountImproveDataFragment::class.java.name, BaseActivity.animation(1), null)

            val userManager = UserManager.getInstance()
            // 本地保存加密后的 ticket，并写入 token cookie
            userManager.token = loginTicket.ticket.also {
                LocalStore.put("ticket", T.bytes2Base64(T.e(it.toByteArray())))
                CookieStore.getInstance().saveCookie(Cookie.Builder().domain(AppUrls.DOMAIN).name("token").value(it).build())
            }
            // A null user leaves the user data in UserManager unchanged.
            loginTicket.user?.let { userManager.updateUser(it) }

            // Set only after the token and user have been written.
            UserManager.getInstance().isLoggedIn = true

            // Queued after the logged-in flag is set, so the task runs with the new login state in
            // place.
            ThreadDispatcher.post(PostLoginTask())

            // RESULT_OK is set only on this path, which lets the caller tell a completed login
            // from one that was closed early.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
