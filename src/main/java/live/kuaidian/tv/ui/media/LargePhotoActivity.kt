/*
 * Shows one image full screen with an animated transition from a source rectangle and lets the
 * user save it to the media store. onCreate reads a DraweeImage from the launching intent and
 * hands it to the image view and the transition layout. After the enter animation, it decides
 * whether to offer the save button. Tapping the image, ending a pull-down drag or pressing back
 * all run backPressedCallback, which fades the background and starts the exit animation, and that
 * animation's end listener finishes the activity. System window animations are turned off at both
 * ends, so only the transition layout animates.
 */
package live.kuaidian.tv.ui.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.facebook.imageformat.ImageFormat
import com.facebook.imagepipeline.request.ImageRequest
import java.io.File
import kotlin.LazyThreadSafetyMode
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DragListener
import li.etc.widget.largedraweeview.DraweeImage
import li.etc.widget.largedraweeview.ImagePrefetcher
import li.etc.widget.largedraweeview.PrefetchListenerAdapter
import li.etc.widget.largedraweeview.TransitionLayout
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityLargePhotoBinding
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.config.StoragePaths.MediaStorage
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.view.dialog.StoragePermissionDialog

class LargePhotoActivity : AppCompatActivity() {
    /**
     * NONE skips synchronization, so the binding must only be accessed from the main thread.
     */
    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityLargePhotoBinding.inflate(layoutInflater)
    }

    /**
     * Set in onCreate from the intent extra; if the extra is missing, the activity finishes before
     * anything reads it.
     */
    private lateinit var draweeInfo: DraweeImage

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again each time the window regains focus, so they stay hidden
        // after a dialog or another window has taken focus.
        if (hasFocus) {
            WindowStyler.hideSystemBars(window)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the system open animation; the transition layout does the entrance instead.
        overridePendingTransition(0, 0)
        setContentView(viewBinding.root)
        WindowStyler.hideSystemBars(window)

        // Keeps the save button 12 dp below the status bar; for example, 36 px for 12 dp plus a 72
        // px status bar inset gives a 108 px top margin.
        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsets ->
            viewBinding.saveView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = ViewUtils.dpToPx(12f) + windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            }
        }

        // If the extra is missing or cannot be read, an exception closes the activity at once, and
        // the return also skips registering the back callback.
        try {
            draweeInfo = requireNotNull(intent.getParcelableExtra(EXTRA_LARGE_DRAWEE_INFO))
        } catch (e: Exception) {
            finish()
            return
        }

        viewBinding.imageView.apply {
            // Tapping the image closes it the same way as pressing back.
            setOnClickListener { backPressedCallback.handleOnBackPressed() }
            setPullDownListener(object : DragListener {
                override fun onDrag(alphaProgress: Float) {
                    // The background never drops below 0.4 alpha, so a drag progress of 0.1 still
                    // leaves it at 0.4.
                    viewBinding.backgroundView.alpha = alphaProgress.coerceIn(0.4F, 1F)
                }

                override fun onDragEnd() {
                    // When the drag-end callback fires, the image closes through the same exit
                    // path as back.
                    backPressedCallback.handleOnBackPressed()
                }
            })
            setDraweeInfo(draweeInfo)
        }

        viewBinding.transitionLayout.apply {
            setOffset(-ScreenUtils.getStatusBarHeight())
            // Save availability is decided only once the enter animation has run, using a request
            // built from the image URI.
            setEnterAnimationListener {
                val imageRequest = ImageRequest.fromUri(draweeInfo.imageUri)
                // These values are kept for the insert on success; the click handler recomputes
                // its own values only for the stored-image check.
                val saveImageContentValue = MediaStorage.imageValues(draweeInfo.imageUri.toString())

                // The save button is offered only for source type 0 images that are not stored yet
                if (imageRequest != null && imageRequest.sourceUriType == 0 && !MediaStorage.existsInMediaStore(saveImageContentValue)) {
                    viewBinding.saveView.visibility = View.VISIBLE
                    viewBinding.saveView.setOnClickListener {
                        // Without storage permission, a click only shows the permission dialog,
                        // and the user must tap again after granting it.
                        if (!PermissionChecker.hasPermissions(
                                this@LargePhotoActivity,
                                *PermissionLists.STORAGE_PERMISSIONS
                            )
                        ) {
                            DialogUtils.showDialog(
                                StoragePermissionDialog(),
                                StoragePermissionDialog::class.java,
                                supportFragmentManager,
                                false
                            )
                            return@setOnClickListener
                        }

                        // The store is checked again at click time because the image may have been
                        // saved after the button appeared; an image already stored reports success
                        // without being inserted twice.
                        val uriString = draweeInfo.imageUri.toString()
                        val values = MediaStorage.imageValues(uriString)
                        if (MediaStorage.existsInMediaStore(values)) {
                            Toaster.showToast(
                                App.context.getString(
                                    R.string.save_image_success_format,
                                    App.context.getString(R.string.app_name)
                                )
                            )
                            return@setOnClickListener
                        }

                        // Fetches the image and, on success, copies the file at the returned URI's
                        // path into the media store.
                        ImagePrefetcher.getInstance().prefetch(
                            this@LargePhotoActivity,
                            imageRequest,
                            object : PrefetchListenerAdapter() {
                                override fun onSuccess(uri: Uri, imageFormat: ImageFormat) {
                                    // Only URIs that ImagePrefetcher accepts are read as files;
                                    // any other URI reports an unsupported image.
                                    if (ImagePrefetcher.isValidUri(uri)) {
                                        try {
                                            MediaStorage.insertImage(
                                                saveImageContentValue,
                                                File(requireNotNull(uri.path)).inputStream()
                                            )
                                            Toaster.showToast(
                                                App.context.getString(
                                                    R.string.save_image_success_format,
                                                    App.context.getString(R.string.app_name)
                                                )
                                            )
                                            // Hidden after a successful save so the same image is
                                            // not offered again.
                                            viewBinding.saveView.visibility = View.GONE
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
                            })
                    }
                } else {
                    viewBinding.saveView.visibility = View.GONE
                }
            }
            // The activity finishes only after the exit animation ends, not at the moment back is
            // pressed.
            setExitAnimationListener {
                finish()
            }
            // The caller's rectangle and corner radius are given to the transition layout as the
            // image's source position and shape.
            setSourceRect(draweeInfo.rect, draweeInfo.radius)
            // The entry decelerates into place, and the exit uses a fast-out, slow-in curve.
            setInterpolatorProvider(object : TransitionLayout.InterpolatorProvider {
                override fun getEnterInterpolator(): Interpolator {
                    return LinearOutSlowInInterpolator()
                }

                override fun getExitInterpolator(): Interpolator {
                    return FastOutSlowInInterpolator()
                }
            })
        }

        viewBinding.backgroundView.apply {
            // Fades the background in over 300 ms, matching the 300 ms fade-out on exit.
            animate().alpha(1F).setDuration(300L).start()
        }

        // Registered only on the success path; if the extra was missing, the activity has already
        // finished.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * Created with the activity, so it already exists when the listeners set up in onCreate refer
     * to it. Because it is enabled from the start, it replaces default back handling, and the
     * activity closes through the exit animation.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Hides the save button first so it is not shown during the exit animation.
            viewBinding.saveView.visibility = View.GONE
            viewBinding.backgroundView.animate()
                .alpha(0F)
                .setDuration(300L)
                .start()
            viewBinding.imageView.reset()
            viewBinding.transitionLayout.startExitAnimation()
        }
    }

    /**
     * Disables the system close animation after every finish, including the early one for a
     * missing extra.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val EXTRA_LARGE_DRAWEE_INFO = "LARGE_DRAWEE_INFO"

        /**
         * Launches the viewer with the image info; CLEAR_TOP together with SINGLE_TOP reuses an
         * instance already at the top of the task instead of stacking another.
         */
        fun startActivity(context: Context, info: DraweeImage) {
            val intent = Intent(context, LargePhotoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra(EXTRA_LARGE_DRAWEE_INFO, info)
            context.startActivity(intent)
        }
    }
}
