/*
 * Holds the shared MediaStore URI and argument arrays that fill the '?' placeholders in the album
 * and media selections, in placeholder order; media-type ints become strings because selection
 * arguments are strings.
 */
package li.etc.mediapicker.query

import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

internal object QueryArgs {
    val QUERY_URI = MediaStore.Files.getContentUri("external")
    val SELECTION_ARGS_IMAGE_AND_VIDEO = arrayOf(
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
    )
    val SELECTION_ARGS_IMAGE = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
    val SELECTION_ARGS_VIDEO = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())

    @JvmStatic
    fun buildBucketArgs(mediaType: Int, bucketId: String): Array<String> {
        // Media type before bucket, matching "media_type=? AND bucket_id=?".
        return arrayOf("$mediaType", bucketId)
    }

    @JvmStatic
    fun buildImageAndVideoBucketArgs(bucketId: String): Array<String> {
        // Image, video, then bucket, matching the two OR'd type placeholders and then bucket_id.
        return arrayOf(MEDIA_TYPE_IMAGE.toString(), MEDIA_TYPE_VIDEO.toString(), bucketId)
    }
}
