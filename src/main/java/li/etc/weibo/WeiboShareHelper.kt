/*
 * Registers the app with the Weibo SDK when the helper is built. Share calls then assemble a
 * multi-part message from text, an optional image file and optional web page details and pass it
 * to the SDK. The api field is set once in init and used by every later call.
 */
package li.etc.weibo

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import java.io.ByteArrayOutputStream
import java.util.UUID

class WeiboShareHelper(context: Context) {
    val api: IWBAPI

    init {
        api = WBAPIFactory.createWBAPI(context)
        val appKey = "YOUR_WEIBO_APP_KEY"
        val redirectUrl = "https://api.app.example"
        val scope = "follow_app_official_microblog"
        api.registerApp(context, AuthInfo(context, appKey, redirectUrl, scope))
    }

    fun isWbAppInstalled() = api.isWBAppInstalled

    /**
     * The text object is always attached, even when text is null. The image and web page parts are
     * added only when given.
     */
    fun share(activity: Activity, text: String?, img: String?, wSharePrams: WebPageInfo?) {
        val message = WeiboMultiMessage()
        val textObject = TextObject()
        textObject.text = text
        message.textObject = textObject
        // A null or empty path adds no image object.
        if (!img.isNullOrEmpty()) {
            val imageObject = ImageObject()
            val bitmap = BitmapFactory.decodeFile(img)
            imageObject.setImageData(bitmap)
            message.imageObject = imageObject
        }
        wSharePrams?.let { p ->
            val webpageObject = WebpageObject()
            // A fresh random UUID gives the web page object a new identifier on every call.
            webpageObject.identify = UUID.randomUUID().toString()
            webpageObject.title = p.title
            webpageObject.description = p.description

            // The title is reused as the default text.
            webpageObject.defaultText = p.title
            webpageObject.actionUrl = p.url
            try {
                ByteArrayOutputStream().use { os ->
                    p.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
                    webpageObject.thumbData = os.toByteArray()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            message.mediaObject = webpageObject
        }
        api.shareMessage(activity, message, true)
    }

    data class WebPageInfo(
        val title: String?,
        val description: String?,
        val bitmap: Bitmap,
        val url: String?,
    )
}
