/*
 * Builds media-picker configurations restricted to MediaTypes.TYPE_IMAGE_LITE; buildImagePicker
 * starts from newImageBuilder and also sets the image cache directory path as the camera directory
 * before building.
 */
package live.kuaidian.tv.tools.crop

import li.etc.mediapicker.MediaTypes
import li.etc.mediapicker.config.PickerConfig
import live.kuaidian.tv.config.StoragePaths

object ImagePickerFactory {
    @JvmStatic
    fun newImageBuilder(): PickerConfig.Builder = PickerConfig.Builder().apply {
        mimeTypeSet = MediaTypes.TYPE_IMAGE_LITE
    }

    @JvmStatic
    fun buildImagePicker(): PickerConfig = newImageBuilder().apply {
        enableCameraDirectory = StoragePaths.CacheDirs.ImageCache.imageDir.absolutePath
    }.build()
}
