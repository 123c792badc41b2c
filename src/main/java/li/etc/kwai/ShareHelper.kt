/*
 * Shares a local video file to the Kwai apps through the Kwai open SDK. share must run first. It
 * creates the KwaiOpenAPI client, stores the FileProvider authority, and registers a listener that
 * turns SDK response codes into ShareCallback calls. publishVideo then builds a single-video
 * publish request on that client and sends it. If share was never called, publishVideo returns
 * without doing anything.
 */
package li.etc.kwai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.FileProvider

import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil

import java.io.File

class ShareHelper{
    lateinit var openAPI: KwaiOpenAPI
    private var fileProviderAuthority: String = ""

    fun share(context: Context, responseCallback: ShareCallback) {
        // FileProvider.getUriForFile in publishVideo needs this authority to match a provider
        // declared by the app.
        fileProviderAuthority = "${context.packageName}.fileprovider" //替换 fileprovide
        openAPI = KwaiOpenAPI(context)

        var builder: OpenSdkConfig.Builder = OpenSdkConfig.Builder()
        val openSdkConfig = builder.setGoToMargetAppNotInstall(false)
            .setGoToMargetAppVersionNotSupport(false)
            .setSetNewTaskFlag(true)
            .setSetClearTaskFlag(true)
            .setShowDefaultLoading(false)
            .build()
        openAPI.setOpenSdkConfig(openSdkConfig) // 可选，跳转到快手主客户端配置
        // The listener runs for each SDK response. Code 1 reports success, -1005 and -1006 report
        // messages for the user, and any other code reports a null message.
        openAPI.addKwaiAPIEventListerer {
            var errorMsg = "errorCode=" + it.errorCode + ", errorMsg=" + it.errorMsg + ", cmd=" + it.command + ", transaction=" + it.transaction + ", platform=" + it.platform
            when (it.errorCode) {
                -1005 -> //未安装应用
                    responseCallback.onError("还没有安装快手客户端")
                1 -> //正常
                    responseCallback.onSuccess()
                -1006 -> //版本号不支持
                    responseCallback.onError("当前快手客户端不支持分享")
                else -> responseCallback.onError(null)
            }
        }
    }

    fun publishVideo(
        activity: Activity,
        videoFilePath: String,
        tags: List<String>?,
    ) {
        if (!::openAPI.isInitialized) return

        val req = SingleVideoPublish.Req()

        req.sessionId = openAPI.openAPISessionId
        req.transaction = "SingleVideoPublish"
        req.setPlatformArray(arrayOf("kwai_app", "nebula_app"))

        req.mediaInfo = PostShareMediaInfo()
        req.mediaInfo.also {

            it.mMultiMediaAssets = ArrayList<String>().also {

                var path: String = videoFilePath

                // The path becomes a content URI only on Android N or later, and only when the
                // target app accepts URIs for this request. Otherwise the raw file path is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && openAPI.isAppSupportUri(activity, req)) {
                    val uriFile =
                        FileProvider.getUriForFile(
                            activity,
                            fileProviderAuthority,
                            File(videoFilePath)
                        )
                    // Read access is granted to the package the SDK resolves for this request, so
                    // that app can open the URI.
                    activity.grantUriPermission(
                        KwaiPlatformUtil.getPackageNameByReq(
                            activity,
                            req
                        ), uriFile, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    path = uriFile.toString()
                }
                it.add(path)
            }
            if (tags.isNullOrEmpty().not()) {
                // For example, tags ["a", "b"] become "#a#b" with no separator. Null or empty tags
                // leave mTag unset.
                it.mTag = tags!!.joinToString("") { "#$it" }
            }
        }
        openAPI.sendReq(req as BaseReq, activity)
    }

    interface ShareCallback {
        fun onSuccess()

        fun onError(message: String?)
    }

}
