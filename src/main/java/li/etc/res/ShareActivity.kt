/*
 * Turns one share request into a single call to an external app, then closes itself with no
 * animation and returns RESULT_OK only when that channel reports success. onCreate parses the
 * ShareEntity, registers the broadcast receivers and starts the channel's flow. Some channels load
 * a thumbnail off the main thread first. Results come back by one of three routes, and every
 * outcome ends in finish(): local broadcasts for "weixin"/"pengyouquan" and "douyin", a system
 * broadcast while "douyin" is in progress, onActivityResult for "qq"/"qzone"/"weibo", and a direct
 * callback plus onResume for "kuaishou". Subclasses provide the thumbnail loader and may react to
 * success through onShareSucceeded.
 */
package li.etc.res

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.fastjson.JSON
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import li.etc.douyinsdkwrapper.DouYinShare
import li.etc.kwai.ShareHelper
import li.etc.qq.QqShareHelper
import li.etc.share.model.ShareEntity
import li.etc.share.util.BitmapLoader
import li.etc.skycommons.view.BitmapUtil
import li.etc.weibo.WeiboShareHelper
import li.etc.weixin.WeixinShareHelper

/**
 * 分享Activity
 *
 * APP内分享统一入口，支持以下渠道：
 * * 微信好友
 * * 朋友圈
 * * QQ好友
 * * QQ空间
 * * 新浪微博
 * * 抖音
 * * 快手
 *
 * 使用此Activity没有中间步骤，传入参数直接发送，分享结束后关闭，成功时返回RESULT_OK。
 *
 * Intent参数JSON为[ShareEntity]类JSON字符串，shareChannel选择分享渠道，shareType选择分享模式：
 * * 1，链接分享（微信、朋友圈、QQ、QQ空间、微博）
 * * 2，图片分享（微信、朋友圈、QQ、QQ空间、微博）
 * * 3，小程序分享（微信、朋友圈）
 *
 * 抖音、快手分享视频。
 */
abstract class ShareActivity : AppCompatActivity() {
    /**
     * Holds the thumbnail-loading subscriptions. onDestroy clears it, which disposes any load
     * still in flight so its callback never runs against a finished activity.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only by the "qq" and "qzone" branches. onActivityResult reads it: when it is non-null,
     * QQ results go to its listener.
     */
    private var qqShareHelper: QqShareHelper? = null
    /**
     * Set only by the "weibo" branch. When it is non-null, onActivityResult hands every returned
     * intent to its api along with weiboCallback.
     */
    private var weiboShareHelper: WeiboShareHelper? = null
    /**
     * Receives the local broadcast that ends a "weixin"/"pengyouquan" share. A missing error-code
     * extra reads as -3, so only an explicit 0 counts as success. The activity finishes on every
     * broadcast, including one with a null intent, so these shares stay open until this fires.
     */
    private val wxReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                if (intent.getIntExtra("WXEntryActivity.INTENT_BUNDLE_WEIXIN_ERROR_CODE", -3) == 0) {
                    onShareSucceeded()
                    setResult(Activity.RESULT_OK)
                }
            }

            finish()
        }
    }
    private var wxShareHelper: WeixinShareHelper? = null
    /**
     * Receives the local broadcast that ends a "douyin" share. A missing code reads as -2 and is
     * treated as a failure. On failure a toast appears only when DouYinShare.errorMessage gives
     * non-empty text, and the activity finishes either way.
     */
    private val douYinReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                val errorCode = intent.getIntExtra("DouYinEntryActivity.INTENT_BUNDLE_DOUYIN_ERROR_CODE", -2)
                // 0为分享成功
                if (errorCode == 0) {
                    onShareSucceeded()
                    setResult(Activity.RESULT_OK)
                } else {
                    val errorMessage = DouYinShare.errorMessage(errorCode)
                    if (errorMessage.isNotEmpty()) {
                        Toast.makeText(this@ShareActivity, DouYinShare.errorMessage(errorCode), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            finish()
        }
    }
    private var douYinShareHelper: DouYinShare? = null
    private var kuaishouShareHelper: ShareHelper? = null
    /**
     * Registered in onCreate for every channel, as a system-wide broadcast rather than a local
     * one. That is why it checks douYinStarted first, so the broadcast is ignored unless a
     * "douyin" share has actually been sent.
     */
    private val stayReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // 仅在已发起抖音分享时处理
            if (!douYinStarted) {
                return
            }
            // 留在抖音时视为分享成功
            onShareSucceeded()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
    /**
     * Becomes true only after shareVideo has been called, so a broadcast arriving earlier, or one
     * arriving during another channel's flow, cannot be taken as success.
     */
    private var douYinStarted = false

    /**
     * Supplies the link thumbnail for the "weixin"/"pengyouquan" and "weibo" link shares. It is
     * subscribed on the io scheduler, and any error it emits is replaced with the placeholder
     * drawable, so a failed load never stops the share.
     */
    abstract fun getThumbBitmap(context: Context, thumbUri: Uri?): Single<Bitmap>

    /**
     * Order matters: the entity is parsed first, then the layout and receivers are set up, then
     * one channel branch runs. Each branch either finishes at once or leaves the activity open
     * until that channel's callback or broadcast calls finish().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 进入、退出操作，无动画效果
        overridePendingTransition(0, 0)

        // 获取参数
        try {
            // A missing "JSON" extra or an unparseable string ends in the catch block, either
            // through the explicit null check or through the parser's exception.
            val shareEntityJson = intent.getStringExtra("JSON")
            shareEntity = JSON.parseObject(shareEntityJson, ShareEntity::class.java)
                    ?: throw Exception("ShareEntity null")
        } catch (e: Exception) {
            // Returning here skips layout and receiver registration and leaves shareEntity
            // uninitialized, which is the state onDestroy checks before unregistering
            // stayReceiver.
            e.printStackTrace()
            finish()
            return
        }

        // 界面
        setContentView(R.layout.activity_share)

        // 微信分享的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, IntentFilter().apply {
            addAction("WXEntryActivity.INTENT_ACTION_WEIXIN_SHARE")
        })

        // 抖音分享的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(douYinReceiver, IntentFilter().apply {
            addAction("DouYinEntryActivity.INTENT_ACTION_DOUYIN_SHARE")
        })
        // Unlike the two receivers above, this uses the context-wide registerReceiver, because the
        // action comes from another app rather than from this process.
        registerReceiver(stayReceiver, IntentFilter().apply {
            addAction("com.aweme.opensdk.action.stay.in.dy")
        })

        // 选择分享渠道
        if (shareEntity.shareChannel != null) {
            when (shareEntity.shareChannel) {
                "douyin" -> {
                    // The helper is stored before the install check, so onDestroy and other
                    // members see it even when the activity then finishes.
                    val douYinShareHelper = DouYinShare(this)
                    this.douYinShareHelper = douYinShareHelper
                    if (!douYinShareHelper.isDouYinAppInstalled()) {
                        Toast.makeText(this, getText(R.string.douyinNotInstalled), Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }

                    var videoPath = shareEntity.videoLocalPath
                    // On Android 7.0 and above a file path cannot be handed to another app as a
                    // file URI. The path is therefore replaced by a content URI from FileProvider,
                    // whose authority is the package name plus ".fileprovider". Read permission on
                    // that URI is granted to both receiving packages.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && douYinShareHelper.api.isFileProviderSupported()) {
                        // 通过FileProvider授权抖音读取视频文件
                        val uri = FileProvider.getUriForFile(this, this.packageName + ".fileprovider", File(videoPath))
                        this.grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        this.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        videoPath = uri.toString()
                    }
                    douYinShareHelper.shareVideo(videoPath, shareEntity.tags)
                    // Set after the call so that stayReceiver only reacts once the share has
                    // really been handed off.
                    douYinStarted = true
                }
                "weixin", "pengyouquan" -> {
                    val wxShareHelper = WeixinShareHelper()
                    this.wxShareHelper = wxShareHelper
                    if (!wxShareHelper.isWxAvailable(this)) {
                        Toast.makeText(this, getText(R.string.weixinNotInstalled), Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }

                    // None of these branches call finish() after a successful hand-off. The
                    // activity waits for wxReceiver to finish it.
                    when (shareEntity.shareType) {
                        1 -> {
                            // 链接和图文，缩略图加载失败时使用默认图片
                            getThumbBitmap(this, shareEntity.thumbUri)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturnItem(BitmapFactory.decodeResource(resources, R.drawable.placeholder))
                                    .subscribeBy(onError = {
                                        finish()
                                    }, onSuccess = {
                                        wxShareHelper.shareLink(it,
                                                shareEntity.url,
                                                shareEntity.title,
                                                shareEntity.desc,
                                                shareEntity.shareChannel == "pengyouquan")
                                        shareSucceeded = true
                                    })
                                    .also { d -> disposables.add(d) }
                        }
                        // The image is first decoded through loadBitmapScaled with 600 as its size
                        // argument, then scaled into the 120x120 thumbnail. The unscaled local
                        // path is passed separately as the image itself.
                        2 -> {
                            // 图片，缩略图缩放为120x120
                            BitmapLoader.loadBitmapScaled(this, shareEntity.imageLocalPath, 600)
                                    .map { BitmapUtil.scale(it, 120, 120) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(onError = {
                                        finish()
                                    }, onSuccess = { bitmap ->
                                        wxShareHelper.shareImage(shareEntity.imageLocalPath,
                                                bitmap,
                                                shareEntity.shareChannel == "pengyouquan")
                                        shareSucceeded = true
                                    })
                                    .also { d -> disposables.add(d) }
                        }
                        // The mini-program thumbnail is loaded unscaled from its own local path.
                        // If the load fails, onError finishes the activity and nothing is shared.
                        3 -> {
                            // 小程序
                            BitmapLoader.loadBitmap(this, shareEntity.miniProgramThumbLocalPath)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(onError = {
                                        finish()
                                    }, onSuccess = {
                                        wxShareHelper.shareMiniProgram(shareEntity.url,
                                                it,
                                                shareEntity.title,
                                                shareEntity.desc,
                                                shareEntity.miniProgramPath)
                                        shareSucceeded = true
                                    })
                                    .also { d -> disposables.add(d) }
                        }
                        else -> {
                            // Only shareType 1, 2 and 3 are handled for these channels; any other
                            // value closes the activity without a result.
                            finish()
                        }
                    }
                }
                "qq" -> {
                    val qqShareHelper = QqShareHelper()
                    this.qqShareHelper = qqShareHelper
                    // init receives qqListener, and a false return means QQ could not be set up.
                    // In that case the user sees a toast and the activity closes before any
                    // request is built.
                    if (!qqShareHelper.init(this, getString(R.string.qqAppId), qqListener)) {
                        Toast.makeText(this, getText(R.string.qqAuthFailed), Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                    when (shareEntity.shareType) {
                        1 -> {
                            // 链接和图文
                            val targetUrl = shareEntity.url
                            val title = shareEntity.title
                            val summary = shareEntity.desc
                            // thumbUrl is used only when thumbUri is an http URI. Otherwise, or
                            // when thumbUrl is empty, a fixed default URL is used, so imageUrl is
                            // never empty after this step.
                            var imageUrl = if (BitmapLoader.isHttpUri(shareEntity.thumbUri)) shareEntity.thumbUrl else ""
                            if (imageUrl.isNullOrEmpty()) {
                                imageUrl = "https://cdn.example/share-thumb"
                            }
                            // The request is sent only when the helper holds a Tencent instance.
                            // The outcome comes back through onActivityResult to
                            // qqShareHelper.listener.
                            val tencent = qqShareHelper.tencent
                            if (tencent != null) {
                                val bundle = Bundle()
                                bundle.putInt("req_type", 1)
                                bundle.putString("title", title)
                                bundle.putString("summary", summary)
                                bundle.putString("targetUrl", targetUrl)
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    bundle.putString("imageUrl", imageUrl)
                                }
                                bundle.putString("appName", qqShareHelper.appName)
                                tencent.shareToQQ(qqShareHelper.activity, bundle, qqShareHelper.listener)
                            }
                        }
                        // Local image share: the bundle carries the file path instead of title,
                        // summary or target URL, and appName is added only when non-empty.
                        2 -> {
                            // 图片
                            val imageLocalPath = shareEntity.imageLocalPath
                            val tencent = qqShareHelper.tencent
                            if (tencent != null) {
                                val bundle = Bundle()
                                bundle.putInt("req_type", 5)
                                bundle.putString("imageLocalUrl", imageLocalPath)
                                if (!TextUtils.isEmpty(qqShareHelper.appName)) {
                                    bundle.putString("appName", qqShareHelper.appName)
                                }
                                tencent.shareToQQ(qqShareHelper.activity, bundle, qqShareHelper.listener)
                            }
                        }
                        else -> {
                            finish()
                        }
                    }
                }
                "qzone" -> {
                    val qqShareHelper = QqShareHelper()
                    this.qqShareHelper = qqShareHelper
                    if (!qqShareHelper.init(this, getString(R.string.qqAppId), qqListener)) {
                        Toast.makeText(this, getText(R.string.qqAuthFailed), Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                    when (shareEntity.shareType) {
                        // Same fields as the "qq" link share, except that shareToQzone takes the
                        // image as a single-element string list under "imageUrl".
                        1 -> {
                            // 链接和图文
                            val targetUrl = shareEntity.url
                            val title = shareEntity.title
                            val summary = shareEntity.desc
                            var imageUrl = if (BitmapLoader.isHttpUri(shareEntity.thumbUri)) shareEntity.thumbUrl else ""
                            if (imageUrl.isNullOrEmpty()) {
                                imageUrl = "https://cdn.example/share-thumb"
                            }
                            val tencent = qqShareHelper.tencent
                            if (tencent != null) {
                                val bundle = Bundle()
                                bundle.putInt("req_type", 1)
                                bundle.putString("title", title)
                                bundle.putString("summary", summary)
                                bundle.putString("targetUrl", targetUrl)
                                val imageUrls = ArrayList<String>()
                                imageUrls.add(imageUrl)
                                bundle.putStringArrayList("imageUrl", imageUrls)
                                bundle.putString("appName", qqShareHelper.appName)
                                tencent.shareToQzone(qqShareHelper.activity, bundle, qqShareHelper.listener)
                            }
                        }
                        // Built exactly like the "qq" image bundle with the extra cflag added, and
                        // it is still sent through shareToQQ rather than shareToQzone.
                        2 -> {
                            // 图片，通过cflag发到QQ空间
                            val imageLocalPath = shareEntity.imageLocalPath
                            val tencent = qqShareHelper.tencent
                            if (tencent != null) {
                                val bundle = Bundle()
                                bundle.putInt("req_type", 5)
                                bundle.putString("imageLocalUrl", imageLocalPath)
                                if (!TextUtils.isEmpty(qqShareHelper.appName)) {
                                    bundle.putString("appName", qqShareHelper.appName)
                                }
                                bundle.putInt("cflag", 1)
                                tencent.shareToQQ(qqShareHelper.activity, bundle, qqShareHelper.listener)
                            }
                        }
                        else -> {
                            finish()
                        }
                    }
                }
                "weibo" -> {
                    // Weibo results are delivered later through onActivityResult, which passes the
                    // returned intent to this helper's api along with weiboCallback.
                    val weiboShareHelper = WeiboShareHelper(this)
                    this.weiboShareHelper = weiboShareHelper
                    if (!weiboShareHelper.isWbAppInstalled()) {
                        Toast.makeText(this, getText(R.string.weiboNotInstalled), Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                    when (shareEntity.shareType) {
                        // After the thumbnail loads, the title is used twice: as the share text
                        // and as the web page title. The page also carries the description, the
                        // bitmap and the URL.
                        1 -> {
                            // 链接和图文，缩略图加载失败时使用默认图片
                            getThumbBitmap(this, shareEntity.thumbUri)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturnItem(BitmapFactory.decodeResource(resources, R.drawable.placeholder))
                                    .subscribeBy(onError = {
                                        finish()
                                    }, onSuccess = { bitmap ->
                                        val title = shareEntity.title
                                        val desc = shareEntity.desc
                                        val url = shareEntity.url
                                        weiboShareHelper.share(this, title, null,
                                                WeiboShareHelper.WebPageInfo(title, desc, bitmap, url))
                                    })
                                    .also { disposables.add(it) }
                        }
                        // No bitmap loading is needed here, so the share starts at once with the
                        // description as text, the local image path and no web page info.
                        2 -> {
                            // 图片
                            val imageLocalPath = shareEntity.imageLocalPath
                            weiboShareHelper.share(this,
                                    shareEntity.desc,
                                    imageLocalPath,
                                    null)
                        }
                        else -> {
                            finish()
                        }
                    }
                }
                "kuaishou" -> {
                    // The helper and its callback exist only on API 19 and above. onDestroy uses
                    // the same version check before releasing the listener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        val kuaishouShareHelper = ShareHelper()
                        this.kuaishouShareHelper = kuaishouShareHelper
                        // Both callbacks set finishOnResume before calling finish(), so if the
                        // activity is resumed again on the way out, onResume closes it as well.
                        kuaishouShareHelper.share(this, object : ShareHelper.ShareCallback {
                            override fun onSuccess() {
                                finishOnResume = true
                                onShareSucceeded()
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onError(msg: String?) {
                                if (!msg.isNullOrEmpty()) {
                                    Toast.makeText(this@ShareActivity, msg, Toast.LENGTH_SHORT).show()
                                }
                                finishOnResume = true
                                finish()
                            }
                        })
                        // The callback is registered through share() before publishVideo starts
                        // the upload, so a result that arrives immediately still reaches it.
                        kuaishouShareHelper.publishVideo(this, shareEntity.videoLocalPath, shareEntity.tags)
                    }
                }
                else -> finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Only the "kuaishou" callbacks set finishOnResume. For every other channel this override does
     * nothing beyond the superclass call.
     */
    override fun onResume() {
        super.onResume()
        if (finishOnResume) {
            finish()
        }
    }

    /**
     * QQ results are forwarded only for the two request codes checked below. By contrast, every
     * result goes to the Weibo api whenever a Weibo share has been set up, whatever its request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ、QQ空间分享的回调
        if (qqShareHelper != null && (requestCode == 10103 || requestCode == 10104)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareHelper!!.listener)
        }
        if (weiboShareHelper != null) {
            weiboShareHelper!!.api.doResultIntent(data, weiboCallback)
        }
    }

    /**
     * The subscriptions are disposed first, so no pending thumbnail load can start a share during
     * teardown. The receivers are unregistered after that.
     */
    override fun onDestroy() {
        disposables.clear()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(douYinReceiver)
        // 参数解析失败时广播没有注册
        if (::shareEntity.isInitialized) {
            unregisterReceiver(stayReceiver)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Safe calls make this a no-op when no "kuaishou" share was started or when the helper
            // has no open API.
            kuaishouShareHelper?.openAPI?.removeKwaiAPIEventListerer()
        }
        super.onDestroy()
    }

    /**
     * Every close path goes through here, so the zero-animation transition is applied to each
     * exit, matching the one set on entry in onCreate.
     */
    override fun finish() {
        super.finish()
        // 不用动画
        overridePendingTransition(0, 0)
    }

    /**
     * 分享成功时回调
     */
    protected open fun onShareSucceeded() {}

    /**
     * Although declared after onCreate, this property is initialized at construction, before
     * onCreate passes it to init. Every callback finishes the activity; only onComplete sets
     * RESULT_OK, and onError also shows the SDK's error message.
     */
    private val qqListener = object : IUiListener {
        override fun onComplete(response: Any) {
            onShareSucceeded()
            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun onError(uiError: com.tencent.tauth.UiError) {
            Toast.makeText(this@ShareActivity, uiError.errorMessage, Toast.LENGTH_SHORT).show()
            finish()
        }

        override fun onCancel() {
            finish()
        }

        override fun onWarning(code: Int) {
            finish()
        }
    }

    /**
     * Receives the Weibo outcome that onActivityResult passes in through doResultIntent. Only
     * onComplete reports success; errors show the SDK message, and cancel just closes the
     * activity.
     */
    private val weiboCallback = object : WbShareCallback {
        override fun onComplete() {
            onShareSucceeded()
            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun onError(uiError: UiError) {
            Toast.makeText(this@ShareActivity, uiError.errorMessage, Toast.LENGTH_SHORT).show()
            finish()
        }

        override fun onCancel() {
            finish()
        }
    }

    /**
     * Assigned only when parsing in onCreate succeeds. Subclasses can read it, and onDestroy
     * checks isInitialized on it to tell whether the receivers were registered.
     */
    protected lateinit var shareEntity: ShareEntity
    private var shareSucceeded = false
    /**
     * Set by the "kuaishou" callbacks so that a later onResume also closes the activity.
     */
    private var finishOnResume = false
}
