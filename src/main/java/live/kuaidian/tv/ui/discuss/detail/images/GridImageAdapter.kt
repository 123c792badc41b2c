/*
 * Shows a discussion's attached images in one of two layouts: a single view sized to the image, or
 * a grid whose child views are kept between binds. bindImages picks the layout, and each private
 * binder hides the other layout's view so only one shows. On a tap, the code builds DraweeImage
 * entries that pair the thumbnail URL on screen with a full-width URL, then passes them to
 * whichever listener the caller has set.
 */
package live.kuaidian.tv.ui.discuss.detail.images

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.GridImageBinding
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.AppUtils

/**
 * 图片显示
 */
class GridImageAdapter(
        private val viewBinding: GridImageBinding
) {

    /** 点击单张图片之后的回调 */
    var largePhotoClickListener: ((DraweeImage) -> Unit)? = null

    /** 点击多张图片之后的回调 */
    var largeGalleryClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)? = null

    /** GridView 每个 item 的宽度间隔 */
    private val spacing: Int = ViewUtils.dpToPx(5f)

    /** 每个 item 的 Width */
    private val itemWidth: Int = ((App.screenWidth - ViewUtils.dpToPx(86f) - spacing * 2) / 3f).toInt()

    /**
     * 配置图片数据
     */
    fun bindImages(imageBeans: List<ImageInfo>) {
        // An empty list hides the root and returns at once, so grid children from an earlier bind
        // stay in place until the next non-empty bind.
        if (imageBeans.isEmpty()) {
            // 说明没有图片
            viewBinding.root.visibility = View.GONE
            return
        }
        // The root is shown again on every non-empty bind because an earlier empty bind may have
        // hidden it.
        viewBinding.root.visibility = View.VISIBLE

        // Exactly one image goes to the sized single view, and two or more go to the grid.
        if (imageBeans.size == 1) {
            bindSingleImage(imageBeans[0])
        } else {
            bindImageGrid(imageBeans)
        }
    }

    /**
     * 单张图片显示
     */
    private fun bindSingleImage(imageBean: ImageInfo) {
        viewBinding.autoSpaceGridLayout.visibility = View.GONE
        viewBinding.imageView.visibility = View.VISIBLE

        // fitImageSize returns the display size as an array read as [width, height], and those
        // values become the view's layout size.
        val imageSize: IntArray = AppUtils.fitImageSize(imageWidth = imageBean.width, imageHeight = imageBean.height)
        val view = viewBinding.imageView

        val layoutParams = view.layoutParams.apply {
            width = imageSize[0]
            height = imageSize[1]
        }
        // Reassigning layoutParams makes the view request a layout with the new size; changing the
        // object alone would not.
        view.layoutParams = layoutParams

        // 加载图片
        val smallUrl: String = ApiUrls.ImageUrls.buildUrlWithFormat(uuid = imageBean.uuid, width = AppUtils.minOf(imageBean.width, imageSize[0])).orEmpty()
        view.setImageURI(smallUrl)

        // On a tap the full-size URL uses the original width, and the thumbnail already on screen
        // is the low-resolution placeholder.
        view.setOnClickListener {
            val largeUrl: String = ApiUrls.ImageUrls.buildUrlWithFormat(imageBean.uuid, imageBean.width).orEmpty()
            val largePhoto: DraweeImage = DraweeImage.Builder()
                    .setSize(imageBean.width, imageBean.height)
                    .setLowResUrl(Uri.parse(smallUrl))
                    .setUri(Uri.parse(largeUrl))
                    .setView(view)
                    .build()

            // A tap does nothing if no listener is set.
            largePhotoClickListener?.invoke(largePhoto)
        }
    }

    /**
     * 多张图片显示
     */
    private fun bindImageGrid(list: List<ImageInfo>) {
        val imageCount: Int = list.size
        // The grid is grown or shrunk until its child count equals the image count, before any
        // child is read by index.
        var viewCount: Int = viewBinding.autoSpaceGridLayout.childCount
        val changeCount: Int = Math.abs(imageCount - viewCount)

        if (imageCount > viewCount) {
            // The increment is postfix: with 2 children and 4 images, the tests 2<4 and 3<4 each
            // add a view, and 4<4 stops the loop.
            while (viewCount++ < imageCount) {
                val imgView = LayoutInflater.from(App.context)
                        .inflate(R.layout.layout_auto_space_grid_image_view, viewBinding.autoSpaceGridLayout, false) as SimpleDraweeView
                viewBinding.autoSpaceGridLayout.addView(imgView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        } else if (imageCount < viewCount) {
            // With 5 children and 3 images, changeCount is 2, so this removes the children at
            // indices 3 and 4.
            viewBinding.autoSpaceGridLayout.removeViews(imageCount, changeCount)
        }

        viewBinding.autoSpaceGridLayout.visibility = View.VISIBLE
        viewBinding.imageView.visibility = View.GONE

        list.forEachIndexed { index, imageBean ->
            val view = viewBinding.autoSpaceGridLayout.getChildAt(index)
            // itemWidth is the screen width minus 86dp and two spacings, divided by 3. On a 1080px
            // screen at density 3 that is (1080 - 258 - 30) / 3 = 264px.
            val width = AppUtils.minOf(imageBean.width, itemWidth)
            val thumbnailUrl = ApiUrls.ImageUrls.buildUrlWithFormat(uuid = imageBean.uuid, width = width)
            (view as SimpleDraweeView).setImageURI(thumbnailUrl)

            view.setOnClickListener {
                val currentItemIndex = index

                largeGalleryClickListener?.apply {
                    // The gallery is rebuilt on every tap with one entry per image in list order,
                    // so its positions line up with currentItemIndex.
                    val arrayList = ArrayList<DraweeImage>()

                    for ((i, it: ImageInfo) in list.withIndex()) {
                        // The cell at the same index always exists here because the child count
                        // was matched to the list size above.
                        val childView = viewBinding.autoSpaceGridLayout.getChildAt(i)
                        val largeImageUrl = ApiUrls.ImageUrls.buildUrlWithFormat(it.uuid, it.width).orEmpty()
                        val imageWidth = AppUtils.minOf(it.width, itemWidth)
                        val smallImageUrl = ApiUrls.ImageUrls.buildUrlWithFormat(uuid = it.uuid, width = imageWidth).orEmpty()

                        val largePhoto: DraweeImage = DraweeImage.Builder()
                                .setSize(it.width, it.height)
                                .setLowResUrl(Uri.parse(smallImageUrl))
                                .setUri(Uri.parse(largeImageUrl))
                                .setView(childView)
                                .build()

                        arrayList.add(largePhoto)
                    }

                    // Calls the gallery listener with the whole list and the position that was
                    // tapped.
                    this.invoke(arrayList, currentItemIndex)
                }
            }
        }
    }
}
