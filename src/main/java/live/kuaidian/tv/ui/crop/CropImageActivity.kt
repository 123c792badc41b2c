/*
 * Lets the user crop an image given as the intent's data URI, then saves the crop as a JPEG and
 * returns that file's URI to the caller. onCreate reads the URI and the CropConfig extra, loads
 * the bitmap in the background behind a loading dialog, and rejects images that are too narrow.
 * onWindowFocusChanged applies the aspect ratio, and onSaveClicked checks the crop width, scales
 * and compresses it to cropConfig.outputPath, and finishes with RESULT_OK. Each background
 * subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package live.kuaidian.tv.ui.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.File
import kotlin.LazyThreadSafetyMode
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import li.etc.turbo.ImageCompressor
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CropBinding
import live.kuaidian.tv.tools.crop.CropConfig
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.BitmapRxHelper
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment

class CropImageActivity : BaseActivity() {

    private lateinit var cropConfig: CropConfig

    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        CropBinding.inflate(layoutInflater)
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageUri: Uri                              //传进来的
        try {
            val extras = intent
            imageUri = requireNotNull(extras.data)
            // The key must match the one createIntent writes. If the data or the extra is null,
            // requireNotNull throws IllegalArgumentException, and the catch below shows a toast
            // and finishes before any UI is set up.
            cropConfig = requireNotNull(extras.getParcelableExtra<CropConfig>("INTENT_CROP_CONFIG"))
        } catch (e: Exception) {
            Toaster.showToast(R.string.crop_uri_null)
            finish()
            return
        }

        // Ui setup
        setContentView(viewBinding.root)
        WindowStyler.setSystemBars(window, Color.BLACK)
        // The top padding uses the status bar height even while the bar is hidden. The bottom
        // padding uses only the currently visible navigation bar inset.
        ViewAnimations.setInsetsListener(viewBinding.root) { view, windowInsets ->
            val statusBarSize = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            val navigationBarSize = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, statusBarSize, view.paddingRight, navigationBarSize)
        }

        viewBinding.cancelView.setOnClickListener(::onBackClicked)
        viewBinding.rotateView.setOnClickListener(::onRotateClicked)
        viewBinding.doneView.setOnClickListener(::onSaveClicked)

        // The dialog is shown before the load subscribes, and doFinally dismisses it after either
        // success or error.
        LoadingDialogFragment.show(supportFragmentManager, false)
        val subscription = BitmapRxHelper.loadBitmap(App.context, imageUri)     //Bitmap
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally { LoadingDialogFragment.dismiss(supportFragmentManager) }
            .subscribeBy(onError = {
                Toaster.showToast(R.string.crop_uri_null)
                finish()
            }, onSuccess = { bitmap: Bitmap ->
                if (cropConfig.minWidth > 0) {
                    // This check uses <=, so a bitmap exactly minWidth wide is rejected. For
                    // example, with minWidth 500, a 500-pixel-wide image shows the small-image
                    // toast and closes the screen.
                    if (bitmap.width <= cropConfig.minWidth) {
                        Toaster.showToast(R.string.crop_load_bitmap_small)
                        finish()
                    } else
                        viewBinding.cropView.setImageBitmap(bitmap)
                } else
                    viewBinding.cropView.setImageBitmap(bitmap)
            })
        disposables.add(subscription)
    }

    //点击返回
    private fun onBackClicked(view: View) {
        finish()
    }

    //旋转图片
    private fun onRotateClicked(view: View) {
        viewBinding.cropView.rotateImage(-90)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Apply the configured aspect ratio, or free cropping when none is set
        if (hasFocus) {
            // This runs every time the window regains focus, so the ratio is applied again after
            // each return to the screen.
            if (cropConfig.aspectRatioX == 0 || cropConfig.aspectRatioY == 0)
                viewBinding.cropView.setFixedAspectRatio(false)
            else
                viewBinding.cropView.setAspectRatio(cropConfig.aspectRatioX, cropConfig.aspectRatioY)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending load or save, so its callbacks do not run against a
        // destroyed activity.
        disposables.dispose()
    }

    private fun onSaveClicked(view: View) {
        // If the view returns no bitmap, a toast is shown and the screen stays open.
        val cropped = viewBinding.cropView.getCroppedImage() ?: let {
            Toaster.showToast(R.string.crop_save_bitmap_error)
            return
        }

        // If crop image has a minimum size, check that cropped one respects it
        val width = cropped.width
        // An undersized crop shows a toast with the required and actual widths; saving does not
        // proceed.
        if (cropConfig.minWidth > 0 && width < cropConfig.minWidth) {
            Toaster.showToast(
                App.context
                    .getString(R.string.crop_save_bitmap_small_format, cropConfig.minWidth, width)
            )
            return
        }
        LoadingDialogFragment.show(supportFragmentManager, false)
        // Only the bitmap half of the pair is used; the Float is ignored. The bitmap is compressed
        // to JPEG at quality 90 and written to outputPath. The compose step sets the threads for
        // this work, and the result is handled on the main thread.
        val subscription = BitmapRxHelper.scaleBitmapAsync(cropped, cropConfig.maxOutputWidth)
            .map { it: Pair<Bitmap, Float> ->
                ImageCompressor.compress(
                    it.first,
                    Bitmap.CompressFormat.JPEG,
                    90,
                    cropConfig.outputPath
                )
            }
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally { LoadingDialogFragment.dismiss(supportFragmentManager) }
            .subscribeBy(
                onError = { Toaster.showToast(R.string.crop_save_bitmap_error) },
                onSuccess = { file: File ->
                    setResult(
                        Activity.RESULT_OK,
                        Intent().setData(Uri.fromFile(file))
                    )
                    finish()
                }
            )
        disposables.add(subscription)
    }

    companion object {
        /**
         * Puts the image URI in the intent data and the config under the same key that onCreate
         * reads, so callers should build the launch intent here.
         */
        fun createIntent(context: android.content.Context, imageUri: Uri, cropConfig: CropConfig): Intent =
            Intent(context, CropImageActivity::class.java).setData(imageUri).putExtra("INTENT_CROP_CONFIG", cropConfig)
    }
}
