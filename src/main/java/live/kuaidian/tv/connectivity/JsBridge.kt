/*
 * Connects page JavaScript with native code in a WebView. Incoming messages carry a "cruciojs:"
 * prefix followed by JSON. dispatchMessage parses them into a BridgeAction and routes them by name
 * to a JsBridgeListener. Replies go back as script calls into the page's Crucio.JSBridge object.
 * sendEvent, sendNativeMessageWithPayload and sendError build these calls, quote string arguments
 * with quoteJsString and run them through evaluateScript.
 */
package live.kuaidian.tv.connectivity

import android.os.Build
import com.alibaba.fastjson.JSON
import com.tencent.smtt.sdk.WebView
import live.kuaidian.tv.model.bridge.BridgeAction

object JsBridge {
    @JvmStatic
    fun dispatchMessage(message: String?, listener: JsBridgeListener): Boolean {
        // Returns false for anything without the prefix, so the caller can treat it as an ordinary
        // message.
        if (message.isNullOrEmpty() || !message.startsWith("cruciojs:")) {
            return false
        }
        // Parse errors and listener exceptions are printed and swallowed, and the message still
        // counts as handled.
        try {
            val bridgeString = message.substring("cruciojs:".length)
            val data = JSON.parseObject(bridgeString, BridgeAction::class.java)
            // Unknown action names fall through to the empty branch and are ignored.
            when (data.name) {
                "navigator.back" -> listener.navigatorBack(data) // 返回上一页
                "utils.getConstant" -> listener.getConstant(data) // 获取常量
                "utils.userDefaults.set" -> listener.setUserDefault(data) // 设置本地存储
                "utils.userDefaults.get" -> listener.getUserDefault(data) // 获取本地存储
                "utils.getLoginUser" -> listener.getLoginUser(data) // 获取登录用户
                "utils.refreshUserInfo" -> listener.refreshUserInfo(data) // 刷新用户信息
                "utils.refreshUserBalance" -> listener.refreshUserBalance(data) // 刷新用户余额
                "ui.showToasts" -> listener.showToasts(data) // 弹出吐司
                "action.suicide" -> listener.suicide(data)
                "action.login" -> listener.login(data) // 登录
                "action.share" -> listener.share(data) // 调用分享
                "action.openSharePanel" -> listener.openSharePanel(data) // 打开分享面板
                "action.pay.v2" -> listener.payV2(data) // 支付
                "action.mobileBind" -> listener.mobileBind(data) // 绑定手机
                "net.request" -> listener.netRequest(data) // 网络请求操作
                "action.trackEvent" -> listener.trackEvent(data) // 事件统计
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // True means the prefix matched, not that an action ran.
        return true
    }

    // 优先使用 evaluateJavascript，失败时回退到 loadUrl
    @JvmStatic
    fun evaluateScript(webView: WebView?, script: String?) {
        // A null or empty script, or no WebView, does nothing.
        if (script.isNullOrEmpty() || webView == null) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                webView.evaluateJavascript(script, null)
                return
            } catch (ise: IllegalStateException) {
            }
        }
        // Also reached on API levels below KITKAT, where evaluateJavascript is never called.
        webView.loadUrl("javascript:$script")
    }

    @JvmStatic
    fun sendEvent(webView: WebView?, eventType: String, data: String?) {
        // The payload is inserted as a raw JavaScript expression, so it must already be valid
        // script such as JSON. A null payload becomes undefined.
        val payload = data ?: "undefined"
        val script = "Crucio.JSBridge.onNativeEventMessageReceived(" + quoteJsString(eventType) + ", " + payload + ")"
        evaluateScript(webView, script)
    }

    @JvmStatic
    fun sendNativeMessage(webView: WebView?, requestId: String?) {
        sendNativeMessageWithPayload(webView, requestId, null)
    }

    @JvmStatic
    fun sendNativeMessageWithPayload(webView: WebView?, requestId: String?, payload: String?) {
        // Without a request ID there is no callback for the page to match, so nothing is sent.
        if (requestId.isNullOrEmpty()) {
            return
        }

        val data = payload ?: "undefined"
        // The arguments are the request ID, the error slot and then the payload. A success reply
        // leaves the error slot undefined.
        val script = "Crucio.JSBridge.onNativieMessageReceived(" + quoteJsString(requestId) + ", " + "undefined" + ", " + data + ")"
        evaluateScript(webView, script)
    }

    @JvmStatic
    fun sendError(webView: WebView?, requestId: String?, errorMessage: String, errorCode: Int) {
        // Builds an object literal after trimming whitespace and stripping single quotes, e.g. "
        // it's bad " gives {message:'its bad',code:-1}.
        val erroroMsg = "{message:" + quoteJsString(errorMessage.trim().replace("'", "")) + ",code:" + errorCode + "}"
        // sendError does not check requestId, so a null one is quoted here as 'null'.
        val script = "Crucio.JSBridge.onNativieMessageReceived(" + quoteJsString(requestId) + ", " + erroroMsg + ", " + "undefined" + ")"
        evaluateScript(webView, script)
    }

    /**
     * Wraps the value in single quotes and escapes it for a JavaScript string literal. A null
     * value becomes the text 'null'.
     */
    private fun quoteJsString(value: String?): String {
        val text = "$value"
        val sb = StringBuilder(text.length + 2)
        sb.append('\'')
        for (c in text) {
            when {
                c == '\\' -> sb.append("\\\\")
                c == '\'' -> sb.append("\\'")
                c == '"' -> sb.append("\\\"")
                c == '<' || c == '>' || c < ' ' || c == '\u2028' || c == '\u2029' ->
                    sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }
        sb.append('\'')
        return sb.toString()
    }

    @JvmStatic
    fun sendDefaultError(webView: WebView?, requestId: String?) {
        // Fixed fallback reply with code -1, for failures that have no specific message.
        sendError(webView, requestId, "unknown error", -1)
    }
}
