/*
 * Describes an API failure as an exception that carries a numeric type saying where it arose, a
 * server code, and optionally the raw response text. The constructor is private, so instances come
 * only from the companion's factory methods, and each factory fixes the type. ErrorMessageHandler
 * later switches on that type to pick the text it shows.
 */
package live.kuaidian.tv.network.exception

import java.net.SocketTimeoutException

internal class ApiResponseException : Exception {

    companion object ApiResponseExceptionFactory {
        const val TYPE_RESPONSE_BODY_NULL = 1
        const val TYPE_RESPONSE_IO_ERROR = 2
        const val TYPE_API_DATA_NULL = 3
        const val TYPE_SERVER_ERROR = 4
        const val TYPE_API_TICKET_EXPIRE = 5
        const val TYPE_RESPONSE_TIMEOUT = 6
        /**
         * Code used by every factory that has no server code to pass; ErrorMessageHandler's
         * single-argument notifyMessage also sends -1.
         */
        const val UNKNOWN_API_CODE = -1

        @JvmStatic
        @Throws
        fun failureCodeException(code: Int, message: String?, rawData: String?) =
            ApiResponseException(TYPE_SERVER_ERROR, code, message, rawData)

        @JvmStatic
        @Throws
        fun responseBodyNullException() =
            ApiResponseException(TYPE_RESPONSE_BODY_NULL, UNKNOWN_API_CODE, null)

        @JvmStatic
        @Throws
        fun responseIOException(throwable: Throwable) =
            ApiResponseException(TYPE_RESPONSE_IO_ERROR, UNKNOWN_API_CODE, throwable.message)

        @JvmStatic
        @Throws
        fun responseTimeoutException(throwable: SocketTimeoutException) =
            ApiResponseException(TYPE_RESPONSE_TIMEOUT, UNKNOWN_API_CODE, throwable.message)


        @JvmStatic
        @Throws
        fun apiResponseNullException(code: Int, message: String?) =
            ApiResponseException(TYPE_API_DATA_NULL, code, message)

        @JvmStatic
        @Throws
        fun apiTicketExpire() =
            ApiResponseException(TYPE_API_TICKET_EXPIRE, UNKNOWN_API_CODE, null)

    }

    val type: Int
    val code: Int
    val rawData: String?

    private constructor(type: Int, code: Int, message: String?, rawData: String? = null) : super(message) {
        this.type = type
        this.code = code
        this.rawData = rawData
    }
}
