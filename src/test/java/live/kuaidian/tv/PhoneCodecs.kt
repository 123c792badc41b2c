/*
 * install registers one decoder in two Robolectric registries that must agree on NAME. The
 * codec-list entry is what codec selection sees: the AVC MIME type, a single High profile at level
 * 5.1, and flexible YUV420 output. The ShadowMediaCodec config is what runs once that name is
 * opened. Codec lookups made before install is called do not see this decoder.
 */
package live.kuaidian.tv

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The phone's video decoder, which the JVM lacks: an H.264 decoder in the codec list (Robolectric's
 * ShadowMediaCodecList / ShadowMediaCodec), so that ExoPlayer's own pipeline plays the stand-in's
 * placeholder video to its end. Frames go through undecoded; nothing is drawn. Used by the start
 * command and the tests.
 */
object PhoneCodecs {
    private const val NAME = "phone.h264.decoder"

    fun install() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val levels = arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel51 })
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(NAME).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(levels)
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
            ).build()
        )
        // Input and output buffers are 100,000 bytes each. The lambda copies each input buffer
        // into the output buffer as it is.
        ShadowMediaCodec.addDecoder(NAME, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
    }
}
