/*
 * Shows a collection's share targets and sends each tap through one server lookup to the matching
 * share path. Each platform button calls shareToPlatform, which fetches ShareContent for the
 * collection uuid, source and platform id. It then branches on the content subtype. Webpage
 * content goes straight to AppShareActivity as a link share. Video content uses a cached file, or
 * first runs ShareVideoDownloadActivity through a result launcher. Universal content runs a
 * callback supplied by the caller, and the save path copies a video file into MediaStore after a
 * storage permission check. collectionUuid, shareSource and repository are filled in onViewCreated
 * before any click handler can run, and all Rx subscriptions share one CompositeDisposable that is
 * cleared with the view.
 */
package live.kuaidian.tv.ui.collectiondetail.dialog

import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.share.util.ShareRequests
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.binding.ShareCollectionDetailBinding
import live.kuaidian.tv.model.share2.ShareContent
import live.kuaidian.tv.model.share.report.ShareReport
import live.kuaidian.tv.network.api.ShareApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.share.AppShareActivity
import live.kuaidian.tv.ui.share.CollectionPosterShareActivity
import live.kuaidian.tv.ui.share.dialog.ShareVideoDownloadActivity
import live.kuaidian.tv.view.dialog.StoragePermissionDialog
import java.io.File
import java.io.FileInputStream

/**
 * Meant to be built through newInstance so both argument keys are present; without them
 * onViewCreated dismisses the dialog.
 */
class CollectionShareDialog : BaseDialogFragment() {

    /**
     * Assigned in onCreateView from the inflated layout, and onViewCreated attaches every click
     * listener through it.
     */
    private var viewBinding: ShareCollectionDetailBinding by viewBinding(
        ShareCollectionDetailBinding::bind
    )

    /**
     * Taken from the host activity, which must implement
     * CollectionDetailRepository.RepositoryHolder; it supplies the collection and staff data for
     * the poster share.
     */
    private lateinit var repository: CollectionDetailRepository

    /**
     * Both are lateinit and filled in onViewCreated; every share request and share report reads
     * them, so the click handlers depend on onViewCreated having completed.
     */
    private lateinit var collectionUuid: String
    private lateinit var shareSource: String

    /**
     * Holds the share-info and MediaStore subscriptions; clear() in onDestroyView disposes them
     * but leaves the container usable, so a recreated view can add new ones.
     */
    private var disposables = CompositeDisposable()

    // Activity Result Launchers
    private val douyinLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleDouyinResult(result)
        }

    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the fragment is started. Douyin and Kuaishou each get their own launcher so
     * the result handler knows which channel to share to.
     */
    private val kuaishouLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleKuaishouResult(result)
        }

    /**
     * Used only by the universal save path when the video is not cached yet; its result carries
     * the downloaded file, which then goes to saveToDCIM.
     */
    private val saveToDcimLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleSaveResult(result)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root returned here is the view that onViewCreated later receives and wires up.
        viewBinding = ShareCollectionDetailBinding.inflate(inflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Missing arguments, or a host without a repository, throw here and the catch
            // dismisses the dialog. The early return keeps the listeners from being attached while
            // the lateinit fields are unset.
            collectionUuid = requireArguments().getString("bundle_collection_uuid")
                ?: throw NullPointerException("storyid null")
            shareSource = requireArguments().getString("bundle_source")
                ?: throw NullPointerException("shareSource null")
            repository = (requireActivity() as? CollectionDetailRepository.RepositoryHolder)
                ?.repository
                ?: throw NullPointerException("CollectionDetailRepository null")
        } catch (e: Exception) {
            dismissAllowingStateLoss()
            return
        }

        with(viewBinding) {
            // 抖音分享
            shareDouyinView.setOnClickListener { onDouyinClick(it) }

            // 快手分享 (仅KITKAT以上版本显示)
            shareKuaishouView.visibility =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    View.VISIBLE else View.GONE
            shareKuaishouView.setOnClickListener { onKuaishouClick(it) }

            // QQ分享
            shareQqView.setOnClickListener { onQqClick(it) }

            // QQ空间分享
            shareQzoneView.setOnClickListener { onQzoneClick(it) }

            // 微信分享
            shareWeixinView.setOnClickListener { onWeixinClick(it) }

            // 朋友圈分享
            sharePengyouquanView.setOnClickListener { onPengyouquanClick(it) }

            // 微博分享
            shareWeiboView.setOnClickListener { onWeiboClick(it) }

            // 通用分享
            saveLocalView.setOnClickListener { onUniversalShareClick(it) }

            // 复制链接
            copyLinkView.setOnClickListener { onCopyLinkClick(it) }

            // 海报分享
            sharePosterView.setOnClickListener { onPosterShareClick(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here drops pending callbacks, so a share-info or save result that arrives
        // after the view is gone does not run the UI handlers.
        disposables.clear()
    }

    private fun handleDouyinResult(result: ActivityResult) {
        // The download activity is expected to return a file URI in the result data. toFile
        // accepts only the file scheme, and a missing intent or URI ends the method without
        // sharing.
        val videoFile = result.data?.data?.toFile() ?: return
        // shareVideoPlatform put the tags into the download intent under this key, and they are
        // read back here from the result extras; the list stays null when absent.
        val tags = result.data?.extras?.getStringArrayList("bundle_tags")

        startActivity(
            AppShareActivity.ShareLauncher.createIntent(
                requireContext(),
                ShareRequests.newVideoShare(
                    shareChannel = "douyin",
                    videoPath = videoFile.absolutePath,
                    tags = tags,
                    shareMarkDoneRequest = ShareReport.toJsonString(
                        "collection",
                        collectionUuid,
                        shareSource,
                        "douyin"
                    )
                )
            )
        )
    }

    /**
     * Same flow as handleDouyinResult except for the channel string, which selects both the share
     * target and the reported platform.
     */
    private fun handleKuaishouResult(result: ActivityResult) {
        val videoFile = result.data?.data?.toFile() ?: return
        val tags = result.data?.extras?.getStringArrayList("bundle_tags")

        startActivity(
            AppShareActivity.ShareLauncher.createIntent(
                requireContext(),
                ShareRequests.newVideoShare(
                    shareChannel = "kuaishou",
                    videoPath = videoFile.absolutePath,
                    tags = tags,
                    shareMarkDoneRequest = ShareReport.toJsonString(
                        "collection",
                        collectionUuid,
                        shareSource,
                        "kuaishou"
                    )
                )
            )
        )
    }

    private fun handleSaveResult(result: ActivityResult) {
        val videoFile = result.data?.data?.toFile() ?: return
        // Reached only after a download started by the universal path, so the file is the freshly
        // downloaded cache copy.
        saveToDCIM(videoFile)
    }

    // 抖音
    private fun onDouyinClick(view: View) {
        shareToPlatform(platformId = "douyin")
    }

    // 快手
    private fun onKuaishouClick(view: View) {
        shareToPlatform(platformId = "kuaishou")
    }

    // QQ
    private fun onQqClick(view: View) {
        shareToPlatform(platformId = "qq")
    }

    // QQ空间
    private fun onQzoneClick(view: View) {
        shareToPlatform(platformId = "qzone")
    }

    // 微信
    private fun onWeixinClick(view: View) {
        shareToPlatform(platformId = "weixin")
    }

    // 朋友圈
    private fun onPengyouquanClick(view: View) {
        shareToPlatform(platformId = "pengyouquan")
    }

    // 微博
    private fun onWeiboClick(view: View) {
        shareToPlatform(platformId = "weibo")
    }

    // 通用分享（保存到相册）
    private fun onUniversalShareClick(view: View) {
        // The server decides the content type. For the universal id the callback expects Universal
        // content: a cached video is saved at once, while an uncached one is downloaded first and
        // saved in handleSaveResult.
        shareToPlatform(platformId = "universal") { shareContent ->
            val shareVideoFile: File =
                StoragePaths.CacheDirs.ShareCache.getVideoFile(shareContent.videoUrl)
            if (shareVideoFile.exists()) {
                saveToDCIM(shareVideoFile)
            } else {
                saveToDcimLauncher.launch(
                    ShareVideoDownloadActivity.createIntent(
                        requireContext(),
                        shareContent.videoUrl
                    )
                )
            }
        }
    }

    // 复制链接
    private fun onCopyLinkClick(view: View) {
        // Uses the same universal lookup as saving but only copies linkUrl to the clipboard.
        shareToPlatform(platformId = "universal") { shareContent ->
            AppUtils.copyToClipboard(App.context, shareContent.linkUrl)
        }
    }

    // 海报分享
    private fun onPosterShareClick(view: View) {
        // Makes no network call: the poster is built from repository data already loaded for the
        // detail screen.
        CollectionPosterShareActivity.startActivity(
            requireActivity(),
            repository.collectionComposite,
            repository.staffComposites
        )
    }

    /**
     * Example: tapping QQ calls this with "qq", and if the server answers with Webpage,
     * shareLinkPlatform starts a link share reported under the returned platform. onUniversal can
     * be null only when the server never returns Universal for that id, because requireNotNull
     * throws IllegalArgumentException in that case.
     */
    private fun shareToPlatform(
        platformId: String,
        onUniversal: ((ShareContent.Universal) -> Unit)? = null
    ) {
        // The request runs on an IO thread and its result arrives on the main thread, which the
        // activity starts and toasts in the handlers need; errors become a toast through
        // ErrorMessageHandler.
        ShareApi.getShareInfo(shareSource, "collection", collectionUuid, platformId)
            .compose { shareContentSingle ->
                RxSchedulers.subscribeOnIoObserveMain(shareContentSingle)
            }
            .subscribeBy(
                onError = ErrorMessageHandler.wrapCallback { message ->
                    Toaster.showToast(message)
                },
                onSuccess = { shareContent ->
                    when (shareContent) {
                        is ShareContent.Webpage -> {
                            shareLinkPlatform(shareContent)
                        }
                        is ShareContent.Video -> {
                            shareVideoPlatform(shareContent)
                        }
                        is ShareContent.Universal -> {
                            requireNotNull(onUniversal).invoke(shareContent)
                        }
                    }
                }
            ).let { disposables.add(it) }
    }

    private fun saveToDCIM(shareVideoFile: File) {
        // Without storage permissions the permission dialog is shown and the save stops, so the
        // user has to tap again after granting.
        if (!PermissionChecker.hasPermissions(requireContext(), *PermissionLists.STORAGE_PERMISSIONS)) {
            DialogUtils.showDialog(
                StoragePermissionDialog(),
                StoragePermissionDialog::class.java,
                requireActivity().supportFragmentManager
            )
            return
        }
        // The values are built from the file name, so an entry that MediaStore already reports as
        // existing gets the success toast without another write.
        val saveContentValues = StoragePaths.MediaStorage.videoValues(shareVideoFile.name)
        if (StoragePaths.MediaStorage.existsInMediaStore(saveContentValues)) {
            Toaster.showToast(
                App.context.getString(
                    R.string.save_video_success_format,
                    App.context.getString(R.string.app_name)
                )
            )
            return
        }
        // defer delays the blocking MediaStore insert until subscription, so it runs on the IO
        // scheduler rather than the main thread; any exception thrown there becomes the failure
        // toast.
        Completable.defer { writeVideoToMediaStore(saveContentValues, shareVideoFile) }
            .compose { completableUpstream ->
                RxSchedulers.subscribeOnIoObserveMain(completableUpstream)
            }
            .subscribeBy(
                onError = {
                    Toaster.showToast(App.context.getString(R.string.save_video_failure))
                },
                onComplete = {
                    Toaster.showToast(
                        App.context.getString(
                            R.string.save_video_success_format,
                            App.context.getString(R.string.app_name)
                        )
                    )
                }
            ).let { disposables.add(it) }
    }

    private fun shareLinkPlatform(shareContent: ShareContent.Webpage) {
        // The report payload names the platform the server returned, not the id that was
        // requested.
        val toJsonString = ShareReport.toJsonString(
            "collection",
            collectionUuid,
            shareSource,
            shareContent.platform
        )
        startActivity(
            AppShareActivity.ShareLauncher.createIntent(
                requireContext(),
                ShareRequests.newLinkShare(
                    shareChannel = shareContent.platform,
                    title = shareContent.title,
                    desc = shareContent.desc,
                    url = shareContent.linkUrl,
                    thumbUrl = shareContent.thumbImageUrl,
                    shareMarkDoneRequest = toJsonString
                )
            )
        )
    }

    private fun shareVideoPlatform(shareContent: ShareContent.Video) {
        // The cache file is derived from the video URL, so the same URL maps to the same file and
        // an earlier download is reused without fetching again.
        val shareVideoFile: File =
            StoragePaths.CacheDirs.ShareCache.getVideoFile(shareContent.videoUrl)
        if (shareVideoFile.exists()) {
            startActivity(
                AppShareActivity.ShareLauncher.createIntent(
                    requireContext(),
                    ShareRequests.newVideoShare(
                        shareChannel = shareContent.platform,
                        videoPath = shareVideoFile.absolutePath,
                        tags = shareContent.tags,
                        shareMarkDoneRequest = ShareReport.toJsonString(
                            "collection",
                            collectionUuid,
                            shareSource,
                            shareContent.platform
                        )
                    )
                )
            )
        } else {
            // Tags go into the extras only when the list is non-empty, so the result handlers read
            // null rather than an empty list.
            val extras = Bundle()
            val tags = shareContent.tags
            if (!tags.isNullOrEmpty()) {
                extras.putStringArrayList("bundle_tags", ArrayList(tags))
            }
            // Only douyin and kuaishou have a download-then-share launcher; for any other platform
            // with an uncached video, this branch starts nothing.
            when (shareContent.platform) {
                "douyin" -> {
                    val intent = ShareVideoDownloadActivity.createIntent(
                        requireContext(),
                        shareContent.videoUrl,
                        extras
                    )
                    douyinLauncher.launch(intent)
                }
                "kuaishou" -> {
                    val intent = ShareVideoDownloadActivity.createIntent(
                        requireContext(),
                        shareContent.videoUrl,
                        extras
                    )
                    kuaishouLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * Performs the insert synchronously and then returns an already completed Completable;
     * failures surface as exceptions thrown inside the Completable.defer that calls it.
     */
    private fun writeVideoToMediaStore(
        saveContentValues: ContentValues,
        shareVideoFile: File
    ): Completable {
        StoragePaths.MediaStorage.insertVideo(saveContentValues, FileInputStream(shareVideoFile))
        return Completable.complete()
    }

    companion object {
        /**
         * The only place the two argument keys read in onViewCreated are written; both values are
         * required there.
         */
        fun newInstance(collectionUuid: String, source: String): CollectionShareDialog {
            return CollectionShareDialog().apply {
                arguments = Bundle().apply {
                    putString("bundle_collection_uuid", collectionUuid)
                    putString("bundle_source", source)
                }
            }
        }
    }
}
