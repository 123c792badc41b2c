/*
 * Shows a loading screen while linking a QQ or WeChat account to the current user, picking the
 * provider from an int extra set by createIntent. For QQ, a listener gets a token, fetches the
 * open and union ids, then calls the bind API. For WeChat, a local broadcast receiver gets an
 * authorization code and binds it. Both requests keep their subscriptions in one shared
 * CompositeDisposable, and each path ends with RESULT_OK on success or a toast and a plain finish
 * on failure. onActivityResult must pass results to the stored QqAuth so the QQ flow can complete.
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
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.qq.QqAuth
import li.etc.weixin.WeixinApi
import li.etc.skycommons.os.WindowStyler
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.R
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.blockingGet as awaitResult
import live.kuaidian.tv.ui.base.BaseActivity

class SNSBindActivity : BaseActivity() {

    /**
     * Set only for bind type 1, so onActivityResult can pass results to it; for WeChat it stays
     * null.
     */
    private var qqAuth: QqAuth? = null
    private val disposables = CompositeDisposable()

    /**
     * Registered only for bind type 2. It reads the code from the "bundle_user_code" extra and
     * binds it, toasting the mapped error message and finishing without a result on failure.
     */
    private val weChatAuthReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra("bundle_user_code") ?: ""
            val disposable = AccountApi.bindWeixin(code)
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(ErrorMessageHandler.wrapCallback { message: String ->
                    Toaster.showToast(message)
                    finish()
                }, {
                    finishWithResult()
                })
            disposables.add(disposable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_loading)
        WindowStyler.setSystemBars(window)
        try {
            // A missing extra defaults to 0, which reaches the else branch and throws, so the
            // catch below toasts and closes. Example: 2 selects WeChat.
            val bindType = intent.getIntExtra(INTENT_EXTRAS_BIND_TYPE, 0)
            when (bindType) {
                1 -> {
                    val auth = QqAuth()
                    auth.login(this, QqAuthListener())
                    qqAuth = auth
                    // When QQ is missing, the thrown message reaches the catch, which toasts it
                    // and finishes.
                    if (!auth.isInstalled(this)) {
                        throw Exception(getString(R.string.qq_not_installed))
                    }
                }
                2 -> {
                    WeixinApi().apply {
                        register(applicationContext)
                        LocalBroadcastManager.getInstance(this@SNSBindActivity).registerReceiver(weChatAuthReceiver, IntentFilter("WXEntryActivity.INTENT_ACTION_WEIXIN_AUTH"))
                        if (!isInstalled()) {
                            throw Exception(getString(R.string.weixin_not_installed))
                        }
                    }
                }
                else -> {
                    throw Exception("不支持的登录方式")
                }
            }
        } catch (e: Exception) {
            Toaster.showToast(e.message)
            finish()
        }
    }

    private inner class QqAuthListener : QqAuth.Listener {
        override fun onSuccess(token: String, openId: String) {
            // defer delays the blocking fetch in requestQqUnion until subscription, so it runs on
            // the thread chosen by ioToMain rather than inside onSuccess. An exception from it
            // becomes an error for wrapCallback.
            val disposable = Single.defer { requestQqUnion(token) }
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(ErrorMessageHandler.wrapCallback { message: String ->
                    Toaster.showToast(message)
                    finish()
                }, {
                    finishWithResult()
                })
            disposables.add(disposable)
        }

        /**
         * 先用 QQ Token 获取 openId 和 unionId，再请求绑定
         */
        private fun requestQqUnion(token: String): SingleSource<*> {
            // Blocks until the union data arrives; only after that is the bind request built.
            val qqUnion = AccountApi.fetchQqUnionData(token).awaitResult()
            val openId = qqUnion.openId
            val unionId = qqUnion.unionId
            return AccountApi.bindQq(openId, token, unionId)
        }

        /**
         * Error and cancel finish without setResult, so the caller gets the default
         * RESULT_CANCELED.
         */
        override fun onError(uiError: UiError) {
            finish()
        }

        override fun onCancel() {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        qqAuth?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposing pending requests stops their callbacks from toasting or finishing after
        // destroy.
        disposables.clear()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatAuthReceiver)
        super.onDestroy()
    }

    private fun finishWithResult() {
        // Only the two success callbacks reach here, so RESULT_OK means the bind request
        // succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private const val INTENT_EXTRAS_BIND_TYPE = "SNSBindActivity.INTENT_EXTRAS_BIND_TYPE"

        /**
         * 创建绑定页的 Intent，bindType：1 为 QQ，2 为微信
         */
        fun createIntent(context: Context, bindType: Int): Intent {
            return Intent(context, SNSBindActivity::class.java).apply {
                putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 3)
                putExtra(INTENT_EXTRAS_BIND_TYPE, bindType)
            }
        }
    }
}
