/*
 * Holds the picker's settings and carries them across a Parcel, writing each field in a fixed
 * order and reading them back in that same order. The Builder starts from defaults, lets callers
 * turn on multi-select with a cap, and settles conflicting options when it builds.
 */
package li.etc.mediapicker.config

import android.os.Parcel
import android.os.Parcelable
import li.etc.mediapicker.MediaTypes

data class PickerConfig(
    val mimeTypeSet: Set<String>,
    val enableCameraDirectory: String? = null,
    val enablePreview: Boolean,
    val spanCount: Int = 3,
    val multiSelectCount: Int = 1,
    val pageSize: Int = 60,
    val enableMultiSelect: Boolean,
    val confirmText: String? = null,
    val minWidth: Int = 0,
    val minHeight: Int = 0
): Parcelable {
    /**
     * createFromParcel must read in exactly the order writeToParcel writes: type count, each type,
     * camera directory, preview, span count, multi-select count, page size, multi-select flag,
     * confirm text, min width, min height; changing one side alone shifts every later field.
     */
    companion object CREATOR : Parcelable.Creator<PickerConfig> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): PickerConfig {
            // The leading count says how many strings follow, so a written 2 means exactly two
            // readString calls before the camera directory is read.
            val stringSize = parcel.readInt()
            // readString can return null, so the set is built as nullable and cast unchecked to
            // Set<String>, which the suppression above covers.
            val set = mutableSetOf<String?>()
            repeat(stringSize) { set.add(parcel.readString()) }
            return PickerConfig(
                set as Set<String>,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<PickerConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(mimeTypeSet.size)
            mimeTypeSet.forEach {
                writeString(it)
            }
            writeString(enableCameraDirectory)
            // Booleans travel as 1 or 0, and the reader treats any non-zero int as true.
            writeInt(if (enablePreview) 1 else 0)
            writeInt(spanCount)
            writeInt(multiSelectCount)
            writeInt(pageSize)
            writeInt(if (enableMultiSelect) 1 else 0)
            writeString(confirmText)
            writeInt(minWidth)
            writeInt(minHeight)
        }
    }

    class Builder {
        var mimeTypeSet: Set<String> = MediaTypes.TYPE_IMAGE_LITE
        var enableCameraDirectory: String? = null
        private var enablePreview: Boolean = false
        private var spanCount: Int = 3
        private var multiSelectCount: Int = 1
        private var pageSize: Int = 60
        private var enableMultiSelect: Boolean = false
        private var confirmText: String? = null
        private var minWidth: Int = 0
        private var minHeight: Int = 0

        /**
         * Setting a count also switches multi-select on, so even a count of 1 builds a
         * multi-select config.
         */
        fun setMultiSelectCount(value: Int): Builder {
            this.enableMultiSelect = true
            this.multiSelectCount = value
            return this
        }

        /**
         * Conflicts are settled in order: multi-select forces preview on and clears the camera
         * directory, then a remaining camera directory forces preview off.
         */
        fun build(): PickerConfig {
            if (enableMultiSelect) {
                enablePreview = true
                enableCameraDirectory = null
            }

            // Runs after the multi-select step, so with multi-select the directory is already
            // null; a single-select build with a directory ends with preview false.
            if (enableCameraDirectory != null) {
                enablePreview = false
            }

            return PickerConfig(
                mimeTypeSet,
                enableCameraDirectory,
                enablePreview,
                spanCount,
                multiSelectCount,
                pageSize,
                enableMultiSelect,
                confirmText,
                minWidth,
                minHeight)
        }
    }
}
