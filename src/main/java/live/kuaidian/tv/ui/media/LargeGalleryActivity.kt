/*
 * Shows a full-screen, swipeable gallery of images passed in the launching intent, and can save
 * the current image to the device media store. Each page is a LargeDraweeView built by the pager
 * adapter. A TransitionLayout plays enter and exit animations sized from the current image's width
 * and height. The shared `position` field tracks the shown page and drives the back, save and
 * save-button logic. Back press, tap and pull-down release all go through `backPressedCallback`,
 * and the activity only finishes when the exit animation reports its end.
 */
package live.kuaidian.tv.ui.media

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.imageformat.ImageFormat
import com.facebook.imagepipeline.request.ImageRequest
import java.io.File
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import li.etc.widget.largedraweeview.DragListener
import li.etc.widget.largedraweeview.ImagePrefetcher
import li.etc.widget.largedraweeview.LargeDraweeView
import li.etc.widget.largedraweeview.PrefetchListenerAdapter
import li.etc.widget.largedraweeview.TransitionLayout
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityLargeGalleryBinding
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.config.StoragePaths.MediaStorage
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.view.dialog.StoragePermissionDialog

class LargeGalleryActivity : AppCompatActivity() {

    private lateinit var viewBinding: ActivityLargeGalleryBinding
    /**
     * Filled from the intent in onCreate. The adapter's getCount and instantiateItem read it, so
     * it must be set before the adapter is attached.
     */
    private lateinit var largeDraweeInfoList: List<DraweeImage>
    /**
     * Index of the page now shown, kept in step by onPageSelected. Back, save and
     * refreshSaveVisibility all index largeDraweeInfoList with it.
     */
    private var position: Int = 0

    private val adapter by lazy { GalleryPagerAdapter() }

    /**
     * Closing does not call finish directly. It hides the save button, fades the background over
     * 300 ms and starts the exit transition; onExitAnimationEnd then finishes. Tap-to-close and
     * pull-down release reuse this same handler.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewBinding.save.visibility = View.GONE
            viewBinding.background.animate().alpha(0f)
                .setDuration(300L)
                .start()

            // Only pages the adapter has instantiated and not yet destroyed are in sparseArray, so
            // this lookup depends on the current page being live.
            val largeDraweeView = adapter.sparseArray.get(position)
            largeDraweeView.prepareExitTransition()

            val info = largeDraweeInfoList[position]
            viewBinding.transitionLayout.startExitTransition(info.width, info.height)
        }
    }

    companion object {
        /**
         * With CLEAR_TOP plus SINGLE_TOP, an instance already on top gets the intent through
         * onNewIntent instead of being recreated, so its list is not reread.
         */
        fun startActivity(context: Context, infoList: ArrayList<DraweeImage>, position: Int) {
            val intent = Intent(context, LargeGalleryActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // These extra keys must match the ones read in onCreate.
            intent.putParcelableArrayListExtra("bundle_list", infoList)
            intent.putExtra("bundle_position", position)
            context.startActivity(intent)
        }
    }


    /**
     * Hides the system bars again each time the window regains focus, for example after the
     * permission dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            WindowStyler.hideSystemBars(window)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 禁用动画
        overridePendingTransition(0, 0)
        viewBinding = ActivityLargeGalleryBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        WindowStyler.hideSystemBars(window)
        // Moves the save button below the status bar and lifts the indicator above the navigation
        // bar. For example, a 24 px status bar with 12 dp equal to 36 px gives a topMargin of 60.
        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsetsCompat ->
            val statusBarHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val navigationBarHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            viewBinding.save.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = statusBarHeight + ViewUtils.dpToPx(12f)
            }
            viewBinding.indicator.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = navigationBarHeight
            }
        }

        // A missing list makes requireNotNull throw, and the activity then finishes. The position
        // is read without a range check and defaults to 0.
        try {
            largeDraweeInfoList = requireNotNull(intent.getParcelableArrayListExtra("bundle_list"))
            position = intent.getIntExtra("bundle_position", 0)
        } catch (e: Exception) {
            // Returning here ends onCreate before the pager, the transition or the back callback
            // are set up.
            return finish()
        }

        // Registered before the adapter is attached, so setting currentItem below already updates
        // position and the save button.
        viewBinding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                this@LargeGalleryActivity.position = position
                refreshSaveVisibility()
            }
        })
        viewBinding.viewPager.adapter = adapter
        viewBinding.indicator.setViewPager(viewBinding.viewPager)
        // The page indicator is shown only when there is more than one image.
        viewBinding.indicator.visibility = if (largeDraweeInfoList.size > 1) View.VISIBLE else View.GONE
        viewBinding.viewPager.currentItem = position

        val info = largeDraweeInfoList[position]
        val layout = viewBinding.transitionLayout
        layout.setOffset(-ScreenUtils.getStatusBarHeight())
        layout.setEnterAnimationListener {
            onEnterAnimationEnd()
        }
        layout.setExitAnimationListener {
            onExitAnimationEnd()
        }
        // The enter transition uses the dimensions of the starting image. The exit transition uses
        // those of whichever page is current when closing.
        layout.startEnterTransition(info.width, info.height)
        layout.setInterpolatorProvider(object : TransitionLayout.InterpolatorProvider {
            override fun getEnterInterpolator(): Interpolator {
                return LinearOutSlowInInterpolator()
            }

            override fun getExitInterpolator(): Interpolator {
                return FastOutSlowInInterpolator()
            }
        })
        viewBinding.background.animate().alpha(1f)
            .setDuration(300L)
            .start()

        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    private fun onExitAnimationEnd() {
        finish()
    }

    private fun onEnterAnimationEnd() {
        refreshSaveVisibility()
        // The click listener is attached only once the enter animation ends, so taps on save
        // during the transition do nothing.
        viewBinding.save.setOnClickListener(this::saveImage)
    }

    /**
     * If storage permission is missing, it shows the permission dialog and stops. If the image is
     * already in the media store, it reports success at once. Otherwise it fetches the image and
     * lets SaveImageCallback write it out.
     */
    private fun saveImage(view: View) {
        if (!PermissionChecker.hasPermissions(
                this,
                *PermissionLists.STORAGE_PERMISSIONS
            )
        ) {
            DialogUtils.showDialog(
                StoragePermissionDialog(),
                StoragePermissionDialog::class.java,
                supportFragmentManager,
                false
            )
            return
        }
        val info = largeDraweeInfoList[position]
        val request = requireNotNull(ImageRequest.fromUri(info.imageUri))
        // The full URI string is used as the name, so the same image always maps to the same
        // ContentValues, which makes the duplicate check possible.
        val fileName = info.imageUri.toString()
        val contentValues = MediaStorage.imageValues(fileName)
        if (MediaStorage.existsInMediaStore(contentValues)) {
            Toaster.showToast(
                App.context.getString(
                    R.string.save_image_success_format,
                    App.context.getString(R.string.app_name)
                )
            )
            return
        }
        ImagePrefetcher.getInstance()
            .prefetch(this, request, SaveImageCallback(contentValues))
    }

    /**
     * Tapping an image closes the gallery the same way a back press does.
     */
    private fun onCloseClick(view: View) {
        backPressedCallback.handleOnBackPressed()
    }

    /**
     * Suppresses the close animation on every finish path, including the early finish for a bad
     * intent.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The save button is visible only when the image is not yet in the media store. Runs on page
     * change and when the enter animation ends.
     */
    private fun refreshSaveVisibility() {
        val info = largeDraweeInfoList[position]
        val request = ImageRequest.fromUri(info.imageUri)
        val contentValues = MediaStorage.imageValues(info.imageUri.toString())
        // Only images from a network source can be saved
        if (request?.sourceUriType == 0) {
            if (MediaStorage.existsInMediaStore(contentValues)) {
                viewBinding.save.visibility = View.GONE
            } else {
                viewBinding.save.visibility = View.VISIBLE
            }
        } else {
            viewBinding.save.visibility = View.GONE
        }
    }

    /**
     * Holds the ContentValues computed at tap time, so swiping to another page before the fetch
     * completes still saves the image that was tapped.
     */
    private inner class SaveImageCallback(private val contentValues: ContentValues) :
        PrefetchListenerAdapter() {
        override fun onSuccess(uri: Uri, imageFormat: ImageFormat) {
            // URIs that ImagePrefetcher does not accept as valid are reported as unsupported
            // instead of being read.
            if (ImagePrefetcher.isValidUri(uri)) {
                try {
                    // Reads the fetched image from the local file path in the URI. Any error,
                    // including a null path, falls into the failure toast.
                    val inputStream = File(requireNotNull(uri.path)).inputStream()
                    MediaStorage.insertImage(contentValues, inputStream)
                    viewBinding.save.visibility = View.GONE
                    Toaster.showToast(
                        App.context.getString(
                            R.string.save_image_success_format,
                            App.context.getString(R.string.app_name)
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toaster.showToast(App.context.getString(R.string.save_image_failure))
                }
            } else {
                Toaster.showToast(App.context.getString(R.string.save_image_failure_unsupported))
            }
        }

        override fun onFailure() {
            Toaster.showToast(App.context.getString(R.string.save_image_failure))
        }
    }

    private inner class GalleryPagerAdapter : PagerAdapter() {

        /**
         * Maps page index to its live view. The back handler reads it to prepare the exit
         * transition of the current page.
         */
        val sparseArray = SparseArray<LargeDraweeView>()

        override fun getCount(): Int {
            return if (largeDraweeInfoList.isEmpty()) 0 else largeDraweeInfoList.size
        }

        override fun isViewFromObject(view: View, objectExtra: Any): Boolean {
            return view === objectExtra
        }

        override fun destroyItem(container: ViewGroup, position: Int, objectExtra: Any) {
            // Removes the entry before removing the view, so the back handler never gets a
            // destroyed page.
            sparseArray.remove(position)
            container.removeView(objectExtra as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view =
                (View.inflate(container.context, R.layout.include_large_drawee_view, null) as LargeDraweeView).apply {
                    setInternalLoadingEnable(true)
                    setPullDownGestureEnable(true)
                    setOnClickListener(this@LargeGalleryActivity::onCloseClick)
                    setPullDownListener(object : DragListener {
                        override fun onDrag(percentage: Float) {
                            // Keeps the background alpha between 0.4 and 1. For example, a drag of
                            // 0.25 gives 0.4, 0.7 stays 0.7, and 1.3 gives 1.
                            val alpha = (percentage.coerceAtLeast(0.4f)).coerceAtMost(1f)
                            viewBinding.background.setAlpha(alpha)
                        }

                        override fun onDragEnd() {
                            // Releasing a pull-down always closes the gallery, however far it was
                            // dragged.
                            backPressedCallback.handleOnBackPressed()
                        }
                    })
                }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.setDraweeInfo(largeDraweeInfoList[position])
            sparseArray.put(position, view)
            return view
        }
    }
}
