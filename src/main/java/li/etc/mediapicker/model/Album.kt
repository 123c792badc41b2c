/*
 * Holds one media album as a value that can be passed through a Parcel: a cover file id, a bucket
 * id, a display name and a mutable item count. The cover uri is derived from the file id.
 * writeToParcel and AlbumCreator must keep the four fields in the same order.
 */
package li.etc.mediapicker.model

import android.content.ContentUris
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore

data class Album(val fileId: Long, val bucketId: String, val displayName: String, var count: Long) : Parcelable {

    // An album without a cover file has fileId -1
    val coverUri: Uri
        get() = if (fileId == -1L) {
            Uri.EMPTY
        } else {
            // Appends the id as the last path segment of the external images table; for example,
            // fileId 42 gives a uri ending in /42.
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId)
        }

    // The bucket id "-1" marks the album that holds all media
    val isAll: Boolean get() = "-1" == bucketId

    fun isEmpty(): Boolean = count == 0L

    override fun describeContents(): Int = 0

    /**
     * The write order must match the reads in createFromParcel. Changing one side alone shifts
     * every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(fileId)
        out.writeString(bucketId)
        out.writeString(displayName)
        out.writeLong(count)
    }

    private class AlbumCreator : Parcelable.Creator<Album> {
        override fun createFromParcel(parcel: Parcel): Album = Album(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong()
        )

        override fun newArray(size: Int): Array<Album?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Album> = AlbumCreator()
    }

}
