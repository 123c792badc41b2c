/*
 * Turns a failure from a network call into user-facing text and hands it to one of two callbacks.
 * All the work runs inside the constructor: it stores the callback, then dispatches on the
 * exception class to a transport handler, an API handler or a fallback, and each path ends in
 * notifyMessage. Some API cases send a local broadcast instead and pass an empty text.
 * Cancellation is swallowed with no callback at all.
 */
package live.kuaidian.tv.network.exception

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import li.etc.skyhttpclient.exception.HttpException
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.NetworkMonitor

class ErrorMessageHandler {

    companion object ErrorHandlerCompanion {
        /**
         * Returns an error lambda that builds a fresh handler for each throwable, so nothing is
         * shared between failures.
         */
        internal fun wrapCallback(callback: (String) -> Unit): (Throwable) -> Unit {
            return {
                ErrorMessageHandler(it, callback)
            }
        }

        internal fun wrapCallback(callback2: (String, Int) -> Unit): (Throwable) -> Unit {
            return {
                ErrorMessageHandler(it, callback2)
            }
        }
    }

    /**
     * At most one of the two callbacks is set per instance, chosen by the constructor; with
     * neither set, the texts go nowhere.
     */
    private var textCallback: ((String) -> Unit)? = null

    private var codeCallback: ((String, code: Int) -> Unit)? = null

    private constructor()

    /**
     * Used when only the side effects matter, such as the broadcasts.
     */
    internal constructor(throwable: Throwable) {
        this.handleThrowable(throwable)
    }

    internal constructor(throwable: Throwable, callback: (String) -> Unit) {
        // Must be assigned before handleThrowable, since notifyMessage reads the field during this
        // constructor call.
        this.textCallback = callback
        this.handleThrowable(throwable)
    }

    internal constructor(throwable: Throwable, callback2: (String, Int) -> Unit) {
        this.codeCallback = callback2
        this.handleThrowable(throwable)
    }

    @Throws
    private fun handleThrowable(e: Throwable) {
        when (e) {
            is HttpException -> {
                /*
                    Throwed by skyhttpclient as general layer exceptions
                 */
                this.handleHttpException(e)
            }
            is ApiResponseException -> {
                /*
                    Thrown while parsing API responses
                 */
                this.handleApiException(e)
            }
            is CancellationException -> {
                //Do Nothing
            }
            else -> {
                // Any other throwable reports its own message, or a fixed fallback text when that
                // message is null, with code -1.
                notifyMessage(e.message ?: "异常错误")
            }
        }
    }

    /**
     * 处理[ApiResponseException]
     */
    private fun handleApiException(e: ApiResponseException) {
        val message: String = when (e.type) {
            ApiResponseException.TYPE_RESPONSE_BODY_NULL,
            ApiResponseException.TYPE_API_DATA_NULL -> App.context.getString(R.string.api_response_success_parse_null)
            ApiResponseException.TYPE_RESPONSE_IO_ERROR -> App.context.getString(R.string.api_response_success_parse_error)
            ApiResponseException.TYPE_SERVER_ERROR -> resolveApiMessage(e)
            // Ticket expiry is announced by broadcast; the callbacks still run, with an empty
            // message and the code -1.
            ApiResponseException.TYPE_API_TICKET_EXPIRE -> {
                LocalBroadcastManager.getInstance(App.context).sendBroadcast(
                    Intent("BaseActivity.INTENT_ACTION_TICKET_EXPIRE")
                )
                ""
            }
            ApiResponseException.TYPE_RESPONSE_TIMEOUT -> App.context.getString(R.string.api_response_success_timeout)
            else -> "服务出错了(未知错误)"
        }
        // Passes the exception's code, so a server failure with code 1 reaches a two-argument
        // callback as (unauthorized text, 1).
        notifyMessage(message, e.code)
    }

    /**
     * 解析Api返回数据Code对应的提示消息
     */
    private fun resolveApiMessage(e: ApiResponseException): String {
        return when (e.code) {
            1 -> App.context.getString(R.string.api_response_failure_unauthorized)
            // Maintenance: the broadcast text is the server message, or a default resource text
            // when it is null or empty; the caller gets an empty string.
            2 -> {
                /*
                    sendBroadcast intent 通知Activity，服务器处于维护中
                 */
                LocalBroadcastManager.getInstance(App.context).sendBroadcast(
                    Intent("BaseActivity.INTENT_ACTION_SERVER_MAINTENANCE")
                        .putExtra("bundle_text", (e.message ?: "").ifEmpty {
                            App.context.getString(R.string.api_maintenance)
                        })
                )
                ""
            }
            101 -> {
                /*
                    Broadcast a request to bind a mobile number
                 */
                LocalBroadcastManager.getInstance(App.context).sendBroadcast(
                    Intent("BaseActivity.INTENT_ACTION_BIND_MOBILE")
                )
                ""
            }
            else -> (e.message ?: "").ifEmpty {
                // Fallback for an unlisted code whose server message is null or empty.
                App.context.getString(R.string.api_response_unknown)
            }
        }
    }

    private fun handleHttpException(e: HttpException) {
        // Type 10 carries the connection failure as its cause, type 20 carries a response code
        when (e.type) {
            10 -> {
                // Connectivity is checked first, so while offline the no-network text wins
                // whatever the cause; this branch always reports code -2.
                notifyMessage(
                    if (!NetworkMonitor.getInstance().isConnected) {
                        App.context.getString(R.string.api_response_failure_no_network)
                    } else {
                        when (e.cause) {
                            is UnknownHostException -> App.context.getString(R.string.api_response_failure_unknown_host)
                            is SocketTimeoutException -> App.context.getString(R.string.api_response_failure_timeout)
                            else -> App.context.getString(R.string.api_response_failure_unknown_error)
                        }
                    }, -2
                )
            }
            // Type 20 formats its response code into the text and goes through the single-argument
            // notifyMessage, so a code callback sees -1. Any other type reaches no callback.
            20 -> {
                notifyMessage(
                    App.context.getString(R.string.api_response_failure_parse_error, e.code)
                )
            }
        }
    }

    /**
     * 消息弹窗/错误提示来源流程
     */
    private fun notifyMessage(message: String) {
        textCallback?.invoke(message)
        // The code callback always gets -1 from this overload.
        codeCallback?.invoke(message, -1)
    }

    /**
     * 消息弹窗/错误提示来源流程
     */
    private fun notifyMessage(message: String, code: Int) {
        textCallback?.invoke(message)
        codeCallback?.invoke(message, code)
    }

}
