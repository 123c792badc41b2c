/*
 * decode returns the very array it was given, not a copy, so the caller unzips the same bytes it
 * passed in.
 */
package li.etc.codec.payload

/**
 * Response payload codec (X-Crucio-Codec 1, and 2 once its Base64 is undone): the server builds the
 * payload as gzip, then this codec, then (codec 2) Base64. The payload codec of this build carries
 * the gzip stream unchanged, so decoding hands back the gzip bytes for the caller to unpack.
 */
object PayloadDecoder {

    @JvmStatic
    fun decode(data: ByteArray): ByteArray = data
}
