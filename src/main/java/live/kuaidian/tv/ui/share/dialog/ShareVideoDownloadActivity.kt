/*
 * Downloads a video from a URL into the share cache while showing a percentage, then returns the
 * saved file to the caller. createIntent packs the URL, a fullscreen flag and any caller extras.
 * onCreate reads them and starts one download subscription whose progress values update the text
 * and bar. On completion it sets an OK result carrying the file Uri and the original extras, then
 * finishes. An error shows a failure toast and finishes without setting a result, and onDestroy
 * disposes the subscription so leaving the screen stops the download.
 */
package live.kuaidian.tv.ui.share.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.file.FileUtils
import li.etc.skyhttpclient.HttpService
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityShareVideoDownloadBinding
import live.kuaidian.tv.config.StoragePaths.CacheDirs.ShareCache
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity

class ShareVideoDownloadActivity : BaseActivity() {

    /**
     * Created on first access in onCreate, when setContentView attaches its root.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityShareVideoDownloadBinding.inflate(layoutInflater)
    }

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing URL makes requireNotNull throw, and the catch finishes the activity and
        // returns from onCreate before any download starts.
        val url = try {
            requireNotNull(intent.getStringExtra("bundle_url"))
        } catch (ex: Exception) {
            return finish()
        }
        if (intent.getBooleanExtra("BUNDLE_FULLSCREEN", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        binding.closeView.setOnClickListener(this::onCloseClick)
        val shareVideoFile = ShareCache.getVideoFile(url)
        // defer postpones the cache check, deletion and download until subscription, so that work
        // runs on the thread the composed transformer subscribes on rather than inline in
        // onCreate.
        disposable = Flowable.defer {
            // Clear the share cache once it grows beyond 60 MB
            val shareDir = ShareCache.shareDir
            // 60 * 1024 * 1024 is 62,914,560 bytes, and when that is exceeded the whole share
            // directory is removed, not only the older files.
            if (FileUtils.getDirectorySize(shareDir) > 60 * 1024 * 1024L) {
                FileUtils.deleteRecursively(shareDir)
            }
            shareVideoFile.mkdirs()
            HttpService.download(url, shareVideoFile)
        }.compose { RxSchedulers.subscribeOnIoObserveMain(it) }.subscribeBy(onError = {
            it.printStackTrace()
            Toaster.showToast(App.context.getString(R.string.save_video_failure))
            finish()
        }, onComplete = {
            binding.textView.text = "下载中 100%"
            binding.progressBar.progress = 100
            val extras = intent.extras
            setResult(Activity.RESULT_OK, Intent().also {
                // The result Intent echoes every original extra, including bundle_url and any
                // caller extras, letting the caller match the returned file to its request.
                it.data = Uri.fromFile(shareVideoFile)
                if (extras != null) {
                    it.putExtras(extras)
                }
            })
            finish()
        }, onNext = {
            binding.textView.text = "下载中 $it%"
            binding.progressBar.progress = it
        })
    }

    private fun onCloseClick(view: View?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels an unfinished download when the activity goes away, for example after
        // the close button calls finish.
        disposable?.dispose()
    }

    companion object {

        fun createIntent(
            context: Context,
            videoUrl: String,
            extras: Bundle? = null,
            fullScreen: Boolean = false
        ): Intent {
            return Intent(context, ShareVideoDownloadActivity::class.java).also {
                it.putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 4)
                // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of this activity
                // in the task and clears the activities above it, rather than stacking a second
                // copy.
                it.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                it.putExtra("bundle_url", videoUrl)
                it.putExtra("BUNDLE_FULLSCREEN", fullScreen)
                // Caller extras are added last, so any of their keys that match bundle_url or
                // BUNDLE_FULLSCREEN override the values set above.
                if (extras != null) {
                    it.putExtras(extras)
                }
            }
        }

    }

}
