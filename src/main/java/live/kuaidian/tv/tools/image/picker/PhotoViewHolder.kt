/*
 * Renders one upload task as a thumbnail with a delete control. While the task is pending it shows
 * a loading view and a dark overlay. A failed task without a result is blanked, and other tasks
 * decode their local Uri at tile size through Fresco. Tapping a finished upload posts a
 * ShowLargePhotoEvent on the default EventBus, and the delete tap hands the task to the callback
 * passed to bind.
 */
package live.kuaidian.tv.tools.image.picker

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.EditorImageBinding
import live.kuaidian.tv.event.ShowLargePhotoEvent
import live.kuaidian.tv.tools.upload.UploadTask
import org.greenrobot.eventbus.EventBus

class PhotoViewHolder(private val binding: EditorImageBinding, config: PickerConfig) : RecyclerView.ViewHolder(binding.root) {


    /**
     * A third of the screen width left after subtracting space, used as the decode size: a 1080 px
     * screen and 264 px space give (1080 - 264) / 3 = 272 px.
     */
    private val itemWidth = ((App.screenWidth - config.getSpace()) / 3f).toInt()

    companion object {
        fun create(parent: ViewGroup, config: PickerConfig): PhotoViewHolder {
            val binding = EditorImageBinding.inflate(LayoutInflater.from(parent.context), parent)
            return PhotoViewHolder(binding, config)
        }
    }

    fun bind(uploadImageBean: UploadTask, function: ((UploadTask?) -> Unit)?) {
        with(binding) {
            val hierarchy = imageView.hierarchy

            loadingView.isVisible = uploadImageBean.pending
            // The overlay is cleared for tasks that are not pending because a recycled holder
            // keeps the previous hierarchy state.
            hierarchy.setOverlayImage(if (uploadImageBean.pending) ContextCompat.getDrawable(App.context, R.color.fade_black_50) else null)

            if (uploadImageBean.failed && uploadImageBean.uploadResult == null) {
                imageView.setImageURI(null as Uri?)
                Exception()
                // Resetting drops any image still shown from the task previously bound to this
                // recycled holder.
                hierarchy.reset()
            } else {
                val request = ImageRequestBuilder.newBuilderWithSource(uploadImageBean.localUri)
                    .setResizeOptions(ResizeOptions(itemWidth, itemWidth))
                    .build()
                // Passing the old controller lets Fresco reuse it rather than build a fresh one on
                // every bind.
                imageView.controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.controller)
                    .setImageRequest(request).build()
            }

            // Both listeners are set again on every bind so they capture this task rather than one
            // bound earlier to the same holder.
            imageView.setOnClickListener { view ->
                val result = uploadImageBean.uploadResult
                // Only finished uploads can be opened in the large image viewer
                if (!uploadImageBean.pending && !uploadImageBean.failed && result != null) {
                    val largeDraweeInfo = DraweeImage.Builder().setSize(result.width, result.height)
                        .setUri(uploadImageBean.localUri)
                        .setView(view)
                        .build()
                    EventBus.getDefault().post(ShowLargePhotoEvent(largeDraweeInfo))
                }
            }

            deleteView.setOnClickListener {
                function?.invoke(uploadImageBean)
            }
        }

    }


}
