/*
 * Turns okhttp responses into app values, converting each failure in the main path into
 * ApiResponseException. parseResponse checks for ticket expiry, decodes the body according to a
 * codec header and builds an ApiResponse; parseData adds a null check on its data. The other three
 * readers skip those headers and require a successful status and a body.
 */
package live.kuaidian.tv.network.response

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.alibaba.fastjson.JSON
import java.net.SocketTimeoutException
import li.etc.codec.payload.PayloadDecoder
import li.etc.skycommons.file.FileUtils
import live.kuaidian.tv.model.union.ThirdPartyAuth
import live.kuaidian.tv.network.exception.ApiResponseException
import okhttp3.Response

internal object ResponseParser {

    /**
     * Parses the [Response] object as an [ApiResponse].
     * @throws [ApiResponseException]
     * @return [ApiResponse] on success.
     */
    @Throws
    internal fun <T> parseResponse(response: Response, type: Class<T>): ApiResponse<T> {
        // Checked before the body is read: any non-empty header value ends parsing with a
        // ticket-expire exception.
        response.header("X-Crucio-Ticket-Expire")?.let {
            if (it.isNotEmpty()) {
                throw ApiResponseException.apiTicketExpire()
            }
        }
        val body = response.body() ?: throw ApiResponseException.responseBodyNullException()
        try {
            // X-Crucio-Codec: 0 plain text, 1 decoded and gunzipped bytes, 2 the same after Base64
            val content: String =
                when (response.header("X-Crucio-Codec")?.toIntOrNull() ?: 0) {
                    0 -> body.string()
                    1 -> FileUtils.gunzipToString(PayloadDecoder.decode(body.bytes()))
                    2 -> FileUtils.gunzipToString(
                        PayloadDecoder.decode(Base64.decode(body.bytes(), Base64.NO_WRAP))
                    )
                    3 -> ""
                    else -> ""
                }
            return ApiResponse.create(content, type)
        } catch (e: ApiResponseException) {
            throw e
        } catch (e: SocketTimeoutException) {
            throw ApiResponseException.responseTimeoutException(e)
        } catch (e: Throwable) {
            throw ApiResponseException.responseIOException(e)
        }
    }

    /**
     * Parses the [Response] and returns its [ApiResponse.data].
     * @throws [ApiResponseException] when parsing fails or the data is null.
     * @return [ApiResponse.data] on success.
     */
    @Throws
    internal fun <T> parseData(response: Response, type: Class<T>): T =
        parseResponse(response, type).let {
            // A parsed response with null data becomes a data-null exception that keeps the server
            // code and message.
            it.data ?: throw ApiResponseException.apiResponseNullException(it.code, it.message)
        }

    /**
     * A failed status and a missing body both raise the same body-null exception.
     */
    fun decodeBitmap(response: Response): Bitmap {
        (if (response.isSuccessful) response.body() else null)?.let {
            return it.byteStream().use { stream -> BitmapFactory.decodeStream(stream) }
        }
        throw ApiResponseException.responseBodyNullException()
    }

    @Throws
    internal fun parseUnionBean(response: Response): ThirdPartyAuth {
        (if (response.isSuccessful) response.body() else null)?.let {
            return JSON.parseObject(it.string(), ThirdPartyAuth::class.java)
        }
        throw ApiResponseException.responseBodyNullException()
    }

    @Throws
    internal fun parseAdcode(response: Response): String {
        // Reads the adcode from a reverse-geocoding response
        (if (response.isSuccessful) response.body() else null)?.let {
            JSON.parseObject(it.string()).apply {
                // Any status other than 1 fails with the status as code; for example status 0
                // gives a server-error exception with code 0 and the info text, or an empty string
                // when info is absent.
                getIntValue("status").takeUnless {
                    it == 1
                }?.let { code ->
                    throw ApiResponseException.failureCodeException(code, getString("info") ?: "", null)
                }
            }.run {
                return getJSONObject("regeocode")
                    .getJSONObject("addressComponent")
                    .getString("adcode")
            }
        }
        throw ApiResponseException.responseBodyNullException()
    }

}
