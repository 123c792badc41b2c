/*
 * Carries crop settings (output path, aspect ratio and two width limits) between components as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order. create() builds the
 * default config: a square aspect ratio and an output path under the crop image cache.
 */
package live.kuaidian.tv.tools.crop

import android.os.Parcel
import android.os.Parcelable
import live.kuaidian.tv.config.StoragePaths

data class CropConfig(
    val outputPath: String,
    val aspectRatioX: Int = 0,
    val aspectRatioY: Int = 0,
    val maxOutputWidth: Int = 0,
    val minWidth: Int = 0,
) : Parcelable {
    /**
     * Writes a string and then four ints, in the same order that createFromParcel reads them back;
     * moving a field on only one side would shift every value after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(outputPath)
        parcel.writeInt(aspectRatioX)
        parcel.writeInt(aspectRatioY)
        parcel.writeInt(maxOutputWidth)
        parcel.writeInt(minWidth)
    }

    override fun describeContents(): Int = 0

    /**
     * Mutable holder whose fields create() copies into the constructor one by one, so any field
     * added here also has to be passed there.
     */
    class Builder(val outputPath: String) {
        var aspectRatioX: Int = 0
        var aspectRatioY: Int = 0
        var maxOutputWidth: Int = 0
        var minWidth: Int = 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CropConfig> =
            object : Parcelable.Creator<CropConfig> {

                override fun newArray(size: Int): Array<CropConfig?> {
                    return arrayOfNulls(size)
                }

                // The non-null assertion on readString() holds because outputPath is non-null and
                // is always written first.
                override fun createFromParcel(parcel: Parcel): CropConfig {
                    return CropConfig(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt()
                    )
                }
            }

        /**
         * Yields aspect 1:1, leaves maxOutputWidth and minWidth at 0, and writes to the path of
         * StoragePaths.CacheDirs.ImageCache.newCrop.
         */
        fun create(): CropConfig {
            val builder = Builder(StoragePaths.CacheDirs.ImageCache.newCrop.absolutePath).apply {
                aspectRatioX = 1
                aspectRatioY = 1
            }
            return CropConfig(
                builder.outputPath,
                builder.aspectRatioX,
                builder.aspectRatioY,
                builder.maxOutputWidth,
                builder.minWidth
            )
        }
    }
}
