/*
 * Shows a share sheet for one story. Each platform button asks ShareApi for share content, and the
 * reply is routed by its type. A Webpage reply opens AppShareActivity with a link share. A Video
 * reply shares a cached file, or first downloads it through ShareVideoDownloadActivity, whose
 * result returns to a per-platform launcher. A Universal reply feeds the save-to-gallery path. The
 * storyUuid and shareSource arguments from newInstance are read in onViewCreated before any click
 * listener is set, and all Rx work sits in one CompositeDisposable that is cleared with the view.
 */
package live.kuaidian.tv.ui.collectiondetail.story.dialog.share

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import androidx.core.view.isVisible
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.File
import java.io.FileInputStream
import li.etc.share.util.ShareRequests
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.binding.ShareStoryBinding
import live.kuaidian.tv.model.share2.ShareContent
import live.kuaidian.tv.model.share.report.ShareReport
import live.kuaidian.tv.network.api.ShareApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.share.AppShareActivity
import live.kuaidian.tv.ui.share.dialog.ShareVideoDownloadActivity
import live.kuaidian.tv.view.dialog.StoragePermissionDialog

class StoryShareDialog : BaseDialogFragment() {

    /**
     * Set only in onViewCreated, and reading it earlier throws, so every use sits behind a click
     * listener registered after the assignment.
     */
    private lateinit var storyUuid: String
    private lateinit var shareSource: String

    private var viewBinding by viewBinding(ShareStoryBinding::bind)
    private val disposables = CompositeDisposable()

    /**
     * Receives the result of the download started for douyin in shareVideo. The file comes back as
     * the result Intent's data Uri and toFile turns it into a File. A cancelled or empty result
     * returns early and nothing is shared.
     */
    private val douyinLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val videoFile = it.data?.data?.toFile() ?: return@registerForActivityResult
        // Reads tags under the same "bundle_tags" key that shareVideo puts into the download
        // request bundle.
        val tags = it.data?.extras?.getStringArrayList("bundle_tags")
        startActivity(
            AppShareActivity.createIntent(
                requireContext(), ShareRequests.newVideoShare(
                    "douyin",
                    videoFile.absolutePath,
                    tags,
                    ShareReport.toJsonString("story", storyUuid, shareSource, "douyin")
                )
            )
        )
    }

    /**
     * Same flow as the douyin launcher with the platform string "kuaishou", so a change to one
     * should be mirrored in the other.
     */
    private val kuaishouLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val videoFile = it.data?.data?.toFile() ?: return@registerForActivityResult
        val tags = it.data?.extras?.getStringArrayList("bundle_tags")
        startActivity(
            AppShareActivity.createIntent(
                requireContext(), ShareRequests.newVideoShare(
                    "kuaishou",
                    videoFile.absolutePath,
                    tags,
                    ShareReport.toJsonString("story", storyUuid, shareSource, "kuaishou")
                )
            )
        )
    }

    /**
     * Handles the download started by the save-local button when no cached copy exists, and passes
     * the file on to saveVideo.
     */
    private val saveVideoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val videoFile = it.data?.data?.toFile() ?: return@registerForActivityResult
        saveVideo(videoFile)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = ShareStoryBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument ends the dialog. dismissAllowingStateLoss lets this run even after
        // state was saved, and the early return means no listener can reach the uninitialized
        // fields.
        try {
            storyUuid = requireArguments().getString("bundle_story_uuid") ?: throw NullPointerException("storyid null")
            shareSource = requireArguments().getString("bundle_source") ?: throw NullPointerException("shareSource null")
        } catch (e: Exception) {
            dismissAllowingStateLoss()
            return
        }
        viewBinding.shareQqView.setOnClickListener { shareToPlatform("qq") }
        viewBinding.shareQzoneView.setOnClickListener { shareToPlatform("qzone") }
        viewBinding.shareWeixinView.setOnClickListener { shareToPlatform("weixin") }
        viewBinding.sharePengyouquanView.setOnClickListener { shareToPlatform("pengyouquan") }
        viewBinding.shareWeiboView.setOnClickListener { shareToPlatform("weibo") }
        viewBinding.shareDouyinView.setOnClickListener { shareToPlatform("douyin") }
        viewBinding.shareKuaishouView.run {
            // Kuaishou sharing is only offered on API 19 and above
            isVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            setOnClickListener { shareToPlatform("kuaishou") }
        }
        viewBinding.saveLocalView.setOnClickListener {
            // Requests the "universal" platform, and the lambda runs only for a Universal reply. A
            // file already cached for the same video URL is saved directly instead of downloaded
            // again.
            shareToPlatform("universal") { universal ->
                val cache = StoragePaths.CacheDirs.ShareCache.getVideoFile(universal.videoUrl)
                if (cache.exists()) {
                    saveVideo(cache)
                } else {
                    saveVideoLauncher.launch(
                        ShareVideoDownloadActivity.createIntent(
                            requireContext(),
                            universal.videoUrl
                        )
                    )
                }
            }
        }
    }

    /**
     * onUniversal is null unless passed. Only the save button passes it, and requireNotNull
     * expects a Universal reply only in that case.
     */
    private fun shareToPlatform(platform: String, onUniversal: ((ShareContent.Universal) -> Unit)? = null) {
        // The request runs on the io scheduler and delivers on main. Errors are turned into a
        // message by ErrorMessageHandler and shown as a toast.
        disposables += ShareApi.getShareInfo(shareSource, "story", storyUuid, platform)
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) }) {
                when (it) {
                    is ShareContent.Webpage -> shareLink(it)
                    is ShareContent.Video -> shareVideo(it)
                    is ShareContent.Universal -> requireNotNull(onUniversal)(it)
                }
            }
    }

    private fun saveVideo(shareVideoFile: File) {
        // Without storage permission this shows the permission dialog and stops, and nothing here
        // retries the save afterwards.
        if (!PermissionChecker.hasPermissions(requireContext(), *PermissionLists.STORAGE_PERMISSIONS)) {
            DialogUtils.showDialog(
                StoragePermissionDialog(),
                StoragePermissionDialog::class.java,
                requireActivity().supportFragmentManager
            )
            return
        }
        // The MediaStore values are built from the file name alone. If an entry already exists,
        // the success toast is shown without inserting again, so repeated saves add no duplicate.
        val saveContentValues = StoragePaths.MediaStorage.videoValues(shareVideoFile.name)
        val isSaved = StoragePaths.MediaStorage.existsInMediaStore(saveContentValues)
        if (isSaved) {
            Toaster.showToast(App.context.getString(R.string.save_video_success_format, App.context.getString(R.string.app_name)))
            return
        }
        // defer postpones opening the FileInputStream and the insert until subscription on the io
        // scheduler. A throw from either reaches onError and the failure toast.
        disposables += Completable.defer {
            StoragePaths.MediaStorage.insertVideo(saveContentValues, FileInputStream(shareVideoFile))
            Completable.complete()
        }.compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(onError = {
                Toaster.showToast(App.context.getString(R.string.save_video_failure))
            }, onComplete = {
                Toaster.showToast(App.context.getString(R.string.save_video_success_format, App.context.getString(R.string.app_name)))
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the container usable if the view is created again, while
        // dropping pending callbacks that would touch a destroyed view.
        disposables.clear()
    }

    private fun shareLink(content: ShareContent.Webpage) {
        val extras = ShareReport.toJsonString("story", storyUuid, shareSource, content.platform)
        startActivity(
            AppShareActivity.createIntent(
                requireContext(),
                ShareRequests.newLinkShare(content.platform, content.title, content.desc, content.linkUrl, content.thumbImageUrl, extras)
            )
        )
    }

    private fun shareVideo(content: ShareContent.Video) {
        // A file cached for this URL is shared at once with its absolute path, skipping the
        // download.
        val videoFile = StoragePaths.CacheDirs.ShareCache.getVideoFile(content.videoUrl)
        if (videoFile.exists()) {
            startActivity(
                AppShareActivity.createIntent(
                    requireContext(),
                    ShareRequests.newVideoShare(
                        content.platform,
                        videoFile.absolutePath,
                        content.tags,
                        ShareReport.toJsonString("story", storyUuid, shareSource, content.platform)
                    )
                )
            )
            return
        }
        val bundle = Bundle()
        // Tags are added only when non-null and non-empty. They are copied into an ArrayList
        // because putStringArrayList takes that type.
        content.tags?.takeUnless { it.isEmpty() }
            ?.let { bundle.putStringArrayList("bundle_tags", ArrayList(it)) }
        // Only douyin and kuaishou have download launchers. A Video reply for any other platform
        // with no cached file does nothing.
        when (content.platform) {
            "douyin" -> douyinLauncher.launch(
                ShareVideoDownloadActivity.createIntent(
                    requireContext(),
                    content.videoUrl,
                    bundle
                )
            )
            "kuaishou" -> kuaishouLauncher.launch(
                ShareVideoDownloadActivity.createIntent(
                    requireContext(),
                    content.videoUrl,
                    bundle
                )
            )
        }
    }

    companion object {
        /**
         * Builds the dialog with the two argument keys that onViewCreated reads. Renaming a key
         * here without changing it there makes the dialog dismiss itself.
         */
        fun newInstance(targetUuid: String, source: String) = StoryShareDialog().also {
            it.arguments = Bundle().apply {
                putString("bundle_story_uuid", targetUuid)
                putString("bundle_source", source)
            }
        }
    }
}
