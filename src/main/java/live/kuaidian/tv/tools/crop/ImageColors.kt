/*
 * Fresco image helpers. They cover a fixed blur postprocessor, a controller listener that runs a
 * lambda once the final image is set, and a blocking dominant-colour lookup. The lookup fetches
 * and decodes an image, runs Palette on its bitmap, and wraps the work in a deferred Single.
 */
package live.kuaidian.tv.tools.crop

import android.graphics.Color
import android.graphics.drawable.Animatable
import androidx.palette.graphics.Palette
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSources
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import io.reactivex.rxjava3.core.Single

object ImageColors {

    fun getBlurProcessor(): IterativeBoxBlurPostProcessor {
        // Runs 5 blur iterations with a radius of 12.
        return IterativeBoxBlurPostProcessor(5, 12)
    }

    @JvmStatic
    fun createCompletionListener(listener: () -> Unit): CompletionListener {
        return CompletionListener(listener)
    }

    @JvmStatic
    fun fetchDominantColor(imageRequest: ImageRequest): Single<Int> {
        // defer puts the fetch off until subscription and repeats it for each subscriber. Because
        // waitForFinalResult blocks, the subscriber's scheduler decides which thread waits.
        return Single.defer {
            val defaultColor = Color.BLACK
            // Black is returned when the fetch fails, when the image is not a bitmap, or when
            // Palette finds no dominant swatch.
            var result = defaultColor

            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(
                imageRequest, null, ImageRequest.RequestLevel.FULL_FETCH, null, null
            )

            try {
                // Blocks until the decoded image is available
                val closeableImage = DataSources.waitForFinalResult(dataSource)
                var decodedImage: CloseableBitmap? = null

                // Images that are not CloseableBitmap, for example animated ones, leave
                // decodedImage null, so the result stays black.
                closeableImage?.get()?.let {
                    if (it is CloseableBitmap) {
                        decodedImage = it
                    }
                }

                decodedImage?.underlyingBitmap?.let {
                    result = Palette.from(it).generate().getDominantColor(defaultColor)
                }
                CloseableReference.closeSafely(closeableImage)
                return@defer Single.just(result)
            } catch (exception: Exception) {
                return@defer Single.just(result)
            } finally {
                // Closes the data source on both the success path and the exception path.
                dataSource?.close()
            }
        }
    }

    class CompletionListener(private val listener: () -> Unit) : BaseControllerListener<ImageInfo>() {
        /**
         * Fires only for the final image, not for intermediate images or failures, and only after
         * the superclass handler has run.
         */
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            listener.invoke()
        }
    }
}
