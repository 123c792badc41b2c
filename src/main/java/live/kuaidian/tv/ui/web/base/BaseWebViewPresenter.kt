package live.kuaidian.tv.ui.web.base

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import etc.unicorn.UnicornTracker
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.share.util.ShareRequests
import li.etc.skycommons.eventbus.EventBusHelper
import live.kuaidian.tv.App
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.BalanceRefresher
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.JsBridge
import live.kuaidian.tv.connectivity.JsBridgeListener
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.AppShareEvent
import live.kuaidian.tv.model.bridge.BridgeAction
import live.kuaidian.tv.model.bridge.BridgeEvent
import live.kuaidian.tv.model.bridge.BridgeRequest
import live.kuaidian.tv.model.bridge.BridgeResult
import live.kuaidian.tv.model.bridge.ImageConfig
import live.kuaidian.tv.model.bridge.ShareInfo
import live.kuaidian.tv.model.share.report.ShareReport
import live.kuaidian.tv.network.api.JsNetApi
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.share.AppShareActivity
import live.kuaidian.tv.ui.share.dialog.ShareCommonDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

private const val USER_DEFAULTS_PREFIX = "web_user_defaults_"

/**
 * Drives one web page for a fragment: creates the web view in a container, loads the page and,
 * for hybrid pages, answers the page's `cruciojs:` bridge calls (JsBridge) and sends the replies
 * back through `Crucio.JSBridge`. Added to the fragment's lifecycle, it listens to the event bus
 * while the fragment exists.
 */
abstract class BaseWebViewPresenter(private val fragment: Fragment) : DefaultLifecycleObserver, JsBridgeListener {

    protected var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var isHybrid = false
    private var hybridHost: String? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(owner: LifecycleOwner) {
        EventBusHelper.registerSafely(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Puts a new web view into [container]; with [showProgress] a thin bar above it follows the
     * page's loading progress.
     */
    fun attach(container: ViewGroup, showProgress: Boolean) {
        val view = WebView(container.context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Bridge calls are taken only from hybrid pages; app links open their screen.
                if (isHybrid && Uri.parse(view.url.orEmpty()).host == hybridHost &&
                    JsBridge.dispatchMessage(url, this@BaseWebViewPresenter)) return true
                if (url.startsWith("cruciotv:")) {
                    fragment.activity?.let { DeepLinkRouter.handle(it, Uri.parse(url)) }
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                this@BaseWebViewPresenter.onPageFinished(view, url)
            }
        }
        view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                progressBar?.progress = progress
                progressBar?.visibility = if (progress >= 100) View.GONE else View.VISIBLE
            }
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (showProgress) {
            progressBar = ProgressBar(container.context, null, android.R.attr.progressBarStyleHorizontal).also {
                it.max = 100
                container.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
        webView = view
    }

    fun load(url: String, isHybrid: Boolean) {
        this.isHybrid = isHybrid
        this.hybridHost = if (isHybrid) Uri.parse(url).host else null
        webView?.loadUrl(url)
    }

    /**
     * Goes one page back in the web view's history; false when there is none.
     */
    fun goBack(): Boolean {
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }

    /**
     * The page asked to leave (navigator.back); the host closes by default.
     */
    open fun handleBack() {
        fragment.activity?.finish()
    }

    open fun onPageFinished(view: WebView, url: String) {}

    fun destroy() {
        disposables.clear()
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
    }

    /**
     * Shares handed over by the bridge open the share screen.
     */
    @Subscribe
    fun showShareActivityEvent(event: AppShareEvent) {
        val context = fragment.context ?: return
        context.startActivity(AppShareActivity.createIntent(context, event.entity))
    }

    private fun reply(action: BridgeAction, payload: Any?) {
        JsBridge.sendNativeMessageWithPayload(webView, action.handlerId, JSON.toJSONString(payload))
    }

    /** A message's data read as [type]; data that is not JSON gives null, as missing data does, so the page gets the error reply. */
    private fun <T> parseData(data: String?, type: Class<T>): T? =
        try { JSON.parseObject(data, type) } catch (e: JSONException) { null }

    private fun replyError(action: BridgeAction, throwable: Throwable? = null) {
        val message = throwable?.message
        if (message.isNullOrEmpty()) {
            JsBridge.sendDefaultError(webView, action.handlerId)
        } else {
            JsBridge.sendError(webView, action.handlerId, message, -1)
        }
    }

    override fun navigatorBack(action: BridgeAction) {
        handleBack()
    }

    override fun getConstant(action: BridgeAction) {
        val pattern = ConstantRepository.constant.imageUrlPattern.firstOrNull()
        reply(action, ImageConfig(App.context.resources.displayMetrics.density, pattern, ApiUrls.ImageUrls.format))
    }

    /**
     * The page's own key-value store, kept apart from the app's keys.
     */
    override fun setUserDefault(action: BridgeAction) {
        val values = parseData(action.data, JSONObject::class.java) ?: return replyError(action)
        for ((key, value) in values) {
            MmkvStore.setString(USER_DEFAULTS_PREFIX + key, value?.toString().orEmpty())
        }
        reply(action, BridgeResult(true))
    }

    override fun getUserDefault(action: BridgeAction) {
        val key = action.data ?: return replyError(action)
        reply(action, MmkvStore.getString(USER_DEFAULTS_PREFIX + key))
    }

    override fun getLoginUser(action: BridgeAction) {
        reply(action, UserSession.getInstance().user)
    }

    override fun refreshUserInfo(action: BridgeAction) {
        if (!UserSession.getInstance().isLoggedIn()) return reply(action, BridgeResult(false))
        disposables.add(UserApi.getUser()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(onError = { replyError(action, it) }, onSuccess = { account ->
                account.users.firstOrNull { it.uuid == account.currentUserUuid }?.let { UserSession.getInstance().saveUser(it) }
                UserSession.getInstance().registerPushNow(account.settingInfo)
                reply(action, UserSession.getInstance().user)
            }))
    }

    override fun refreshUserBalance(action: BridgeAction) {
        BalanceRefresher().run()
        reply(action, BridgeResult(true))
    }

    override fun showToasts(action: BridgeAction) {
        Toaster.showToast(action.data)
        reply(action, BridgeResult(true))
    }

    /**
     * The account was deleted on the page: the session ends and the app starts over at home.
     */
    override fun suicide(action: BridgeAction) {
        UserSession.getInstance().clear()
        val activity = fragment.activity ?: return
        DeepLinkRouter.handle(activity, DeepLinkRouter.LinkBuilder.buildHomeUri())
        activity.finish()
    }

    override fun login(action: BridgeAction) {
        if (UserSession.getInstance().isLoggedIn()) return reply(action, UserSession.getInstance().user)
        LandingActivity.start(fragment)
        reply(action, BridgeResult(false))
    }

    override fun share(action: BridgeAction) {
        val info = parseData(action.data, ShareInfo::class.java) ?: return replyError(action)
        val report = ShareReport.toJsonString(null, null, "jsbridge", info.type)
        val entity = ShareRequests.newLinkShare(info.type, info.title, info.desc, info.link, null, report)
        EventBus.getDefault().post(AppShareEvent(entity, report))
        reply(action, BridgeResult(true))
    }

    override fun trackEvent(action: BridgeAction) {
        val event = parseData(action.data, BridgeEvent::class.java) ?: return replyError(action)
        val properties = event.properties?.let { JSON.parseObject(it) } ?: JSONObject()
        UnicornTracker.getInstance().track(event.event, properties)
        reply(action, BridgeResult(true))
    }

    override fun openSharePanel(actionRecord: BridgeAction) {
        val info = parseData(actionRecord.data, ShareInfo::class.java) ?: return replyError(actionRecord)
        ShareCommonDialog().apply {
            arguments = bundleOf("bundle_title" to info.title, "bundle_desc" to info.desc, "bundle_url" to info.link)
        }.show(fragment.childFragmentManager, ShareCommonDialog::class.java.name)
        reply(actionRecord, BridgeResult(true))
    }

    /**
     * The app has no payment of its own, so the page is told the call failed.
     */
    override fun payV2(action: BridgeAction) {
        replyError(action)
    }

    override fun mobileBind(action: BridgeAction) {
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(Intent(BaseActivity.INTENT_ACTION_BIND_MOBILE))
        reply(action, BridgeResult(true))
    }

    /**
     * Runs the page's request against the API and hands the reply's data back unparsed.
     */
    override fun netRequest(action: BridgeAction) {
        val request = parseData(action.data, BridgeRequest::class.java) ?: return replyError(action)
        disposables.add(JsNetApi.execute(request)
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(onError = { replyError(action, it) }, onSuccess = {
                JsBridge.sendNativeMessageWithPayload(webView, action.handlerId, it.data)
            }))
    }
}
