/*
 * Describes one media file by mime type, content uri, byte size, duration and pixel size, and
 * carries it through a Parcel. createItem turns a row id into a uri by picking the images, video
 * or generic files table from the mime type. The isImage and isVideo checks use the same
 * MediaTypes lookups, so an item built here matches its own type check. An id of -1 marks the
 * capture placeholder rather than a real row.
 */
package li.etc.mediapicker.model

import android.content.ContentUris
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import li.etc.mediapicker.MediaTypes

data class Item(
    val id: Long,
    val mimeType: String,
    val uri: Uri,
    val size: Long,
    val duration: Long,
    val width: Long,
    val height: Long
) : Parcelable {

    // The capture placeholder item has id -1
    val isCapture: Boolean get() = id == -1L

    fun isImage(): Boolean = MediaTypes.TYPE_IMAGE.contains(mimeType)

    val isGif: Boolean get() = mimeType == "image/gif"

    fun isVideo(): Boolean = MediaTypes.TYPE_VIDEO.contains(mimeType)

    override fun describeContents(): Int = 0

    /**
     * This order must match the reads in ItemCreator field by field, with the uri third.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(mimeType)
        out.writeParcelable(uri, flags)
        out.writeLong(size)
        out.writeLong(duration)
        out.writeLong(width)
        out.writeLong(height)
    }

    private class ItemCreator : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item = Item(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readParcelable(Item::class.java.classLoader)!!,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong()
        )

        override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
    }

    companion object {
        fun createItem(
            id: Long,
            mimeType: String,
            size: Long,
            width: Long,
            height: Long,
            duration: Long
        ): Item {
            // The image group is checked first, then video. A mime type in neither group falls
            // back to the external files table. For example, id 7 with an image mime type gives
            // the images uri ending in /7.
            val uri = when {
                MediaTypes.TYPE_IMAGE.contains(mimeType) -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                MediaTypes.TYPE_VIDEO.contains(mimeType) -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }.let {
                ContentUris.withAppendedId(
                    it, id
                )
            }
            // Parameters arrive as width, height, duration, but the constructor takes duration
            // before width and height, so they are reordered here.
            return Item(
                id,
                mimeType,
                uri,
                size,
                duration,
                width,
                height
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Item> = ItemCreator()
    }
}
