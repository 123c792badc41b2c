package li.etc.weixin

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File

/**
 * Sends link, image and mini program shares to WeChat (chat, or moments when timeline is true).
 * The result comes back through WXEntryActivity's share broadcast.
 */
class WeixinShareHelper {
    private lateinit var context: Context
    private lateinit var api: IWXAPI

    /**
     * Registers the app with WeChat; true only when WeChat is installed.
     */
    fun isWxAvailable(context: Context): Boolean {
        this.context = context
        api = WXAPIFactory.createWXAPI(context, APP_ID, false)
        api.registerApp(APP_ID)
        return api.isWXAppInstalled
    }

    fun shareLink(thumb: Bitmap, url: String?, title: String?, desc: String?, timeline: Boolean) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val message = WXMediaMessage(webpage)
        message.title = title
        message.description = desc
        message.setThumbImage(thumb)
        send("webpage", message, timeline)
    }

    /**
     * Newer WeChat versions on Android 7+ read a local image only through a FileProvider uri granted
     * to them.
     */
    fun shareImage(imagePath: String?, thumb: Bitmap, timeline: Boolean) {
        var path = imagePath
        if (path != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && api.wxAppSupportAPI >= 0x27000D00) {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            path = uri.toString()
        }
        val image = WXImageObject()
        image.setImagePath(path)
        val message = WXMediaMessage(image)
        message.setThumbImage(thumb)
        send("img", message, timeline)
    }

    /**
     * A mini program card goes to a chat only; url is the page older WeChat versions open instead.
     */
    fun shareMiniProgram(url: String?, thumb: Bitmap, title: String?, desc: String?, path: String?) {
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = url
        miniProgram.userName = MINI_PROGRAM_ID
        miniProgram.path = path
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        val message = WXMediaMessage(miniProgram)
        message.title = title
        message.description = desc
        message.setThumbImage(thumb)
        send("miniProgram", message, false)
    }

    private fun send(type: String, message: WXMediaMessage, timeline: Boolean) {
        val req = SendMessageToWX.Req()
        req.transaction = type + System.currentTimeMillis()
        req.message = message
        req.scene = if (timeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    companion object {
        private const val APP_ID = "YOUR_WEIXIN_APP_ID"
        private const val MINI_PROGRAM_ID = "YOUR_WEIXIN_MINI_PROGRAM_ID"
    }
}
