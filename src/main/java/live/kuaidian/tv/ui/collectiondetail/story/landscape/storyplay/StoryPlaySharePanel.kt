/*
 * Shows a panel that shares a story to several social channels or saves its video to the device
 * gallery. Each channel button calls requestShare, which fetches share content from ShareApi on an
 * IO thread and handles it on the main thread by its type. Webpage content goes straight to
 * AppShareActivity as a link share. Video content is taken from the share cache, or is first
 * downloaded through ShareVideoDownloadActivity. Universal content is handed to the caller's
 * callback. Download results come back through activity-result launchers, whose handlers start the
 * video share or the gallery save; every subscription sits in one CompositeDisposable that is
 * cleared when the view is destroyed.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.File
import java.io.FileInputStream
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.binding.ShareDialogBinding
import live.kuaidian.tv.model.share2.ShareContent
import live.kuaidian.tv.model.share.report.ShareReport
import live.kuaidian.tv.network.api.ShareApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.share.AppShareActivity
import live.kuaidian.tv.ui.share.dialog.ShareVideoDownloadActivity
import li.etc.share.util.ShareRequests
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.view.dialog.StoragePermissionDialog

class StoryPlaySharePanel : BaseFragment(R.layout.fragment_story_play_share_panel) {

  /**
   * Scoped to the parent fragment, so this panel and its parent share one view model instance;
   * onViewCreated sets its cleanMode to true.
   */
  private val storyViewModel: StoryDetailViewModel by viewModels(ownerProducer = { requireParentFragment() })

  private val viewBinding by viewBinding(ShareDialogBinding::bind)

  /**
   * Stays false unless the arguments carry "bundle_translucent" as true; newInstance omits the key
   * when given null.
   */
  private var translucent = false
  /**
   * Set in onViewCreated from the arguments, then used in every share report string and every
   * ShareApi request.
   */
  private lateinit var storyUuid: String
  private lateinit var shareSource: String

  /**
   * Holds the share-info requests and gallery inserts, so onDestroyView can dispose any still
   * pending.
   */
  private var disposables = CompositeDisposable()

  ///////////////////////////////////////////////////////////////////////////

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Both the story uuid and the source are required. If either is missing, the
    // NullPointerException is caught and the panel asks the activity to go back.
    try {
      translucent = requireArguments().getBoolean("bundle_translucent", false)
      storyUuid = requireArguments().getString("bundle_story_uuid") ?: throw NullPointerException("storyid null")
      shareSource = requireArguments().getString("bundle_source") ?: throw NullPointerException("shareSource null")
    } catch (e: Exception) {
      requireActivity().onBackPressed()
    }

    ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
      val paddings = DetailDecor.getPaddingInsets(v, insets)
      v.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom)
    }

    // The translucent flag decides which value is passed to DetailDecor.getBackground: 0x80 when
    // true, 0x00 when false.
    viewBinding.root.background = DetailDecor.getBackground(if (translucent) 0x80 else 0x00)
    // Taps on the root that no child button handles dismiss the panel through a back press.
    viewBinding.root.setOnClickListener(::onBackClick)
    viewBinding.shareQqView.setOnClickListener(::onQqClick)
    viewBinding.shareQzoneView.setOnClickListener(::onQzoneClick)
    viewBinding.shareWeixinView.setOnClickListener(::onWeixinClick)
    viewBinding.sharePengyouquanView.setOnClickListener(::onPengyouquanClick)
    viewBinding.shareWeiboView.setOnClickListener(::onWeiboClick)
    viewBinding.shareDouyinView.setOnClickListener(::onDouyinClick)

    // The Kuaishou button is hidden below API 19 (KitKat), so that channel can only be chosen on
    // API 19 and above.
    viewBinding.shareKuaishouView.isVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    viewBinding.shareKuaishouView.setOnClickListener(::onKuaishouClick)

    viewBinding.saveLocalView.setOnClickListener(::onUniversalShareClick)

    viewBinding.title.text = App.context.getString(R.string.share)

    storyViewModel.cleanMode.value = true
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // clear() disposes pending requests so their callbacks do not touch a view that no longer
    // exists, and it leaves the container usable if the view is created again.
    disposables.clear()
  }

  ///////////////////////////////////////////////////////////////////////////

  private val douyinLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    onDouyinResult(it)
  }

  /**
   * All three launchers are registered as property initializers, so registration happens while the
   * fragment is being constructed, before it is created, as the Activity Result API requires.
   */
  private val kuaishouLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    onKuaishouResult(it)
  }

  private val saveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    onSaveResult(it)
  }

  ///////////////////////////////////////////////////////////////////////////
  // Event handlers
  ///////////////////////////////////////////////////////////////////////////

  private fun onBackClick(v: View) {
    requireActivity().onBackPressed()
  }

  private fun onQqClick(v: View) {
    requestShare("qq", null)
  }

  private fun onQzoneClick(v: View) {
    requestShare("qzone", null)
  }

  private fun onWeixinClick(v: View) {
    requestShare("weixin", null)
  }

  private fun onPengyouquanClick(v: View) {
    requestShare("pengyouquan", null)
  }

  private fun onWeiboClick(v: View) {
    requestShare("weibo", null)
  }

  private fun onDouyinClick(v: View) {
    requestShare("douyin", null)
  }

  private fun onKuaishouClick(v: View) {
    requestShare("kuaishou", null)
  }

  private fun onUniversalShareClick(v: View) {
    // Only this path passes a callback. Universal content received without a callback makes
    // requireNotNull throw in requestShare.
    requestShare("universal") { universal ->
      val local = StoragePaths.CacheDirs.ShareCache.getVideoFile(universal.videoUrl)
      if (local.exists()) {
        saveVideoToGallery(local)
      } else {
        // On a cache miss the video is downloaded first; the resulting file reaches
        // saveVideoToGallery through onSaveResult.
        saveLauncher.launch(
          ShareVideoDownloadActivity.createIntent(requireContext(), universal.videoUrl, null, true)
        )
      }
    }
  }

  private fun onDouyinResult(result: ActivityResult) {
    // A result with no data, for example a cancelled download, returns here without sharing.
    // toFile only accepts a file-scheme URI.
    val cache = result.data?.data?.toFile() ?: return
    // These tags are the ones shareVideo put into the download bundle under the same key; they may
    // be null when the video had none.
    val tags = result.data?.extras?.getStringArrayList("bundle_tags")
    startActivity(
      AppShareActivity.ShareLauncher.createIntent(
        requireContext(),
        ShareRequests.newVideoShare(
          shareChannel = "douyin",
          videoPath = cache.absolutePath,
          tags = tags,
          shareMarkDoneRequest = ShareReport.toJsonString("story", storyUuid, shareSource, "douyin")
        )
      )
    )
  }

  private fun onKuaishouResult(result: ActivityResult) {
    val cache = result.data?.data?.toFile() ?: return
    val tags = result.data?.extras?.getStringArrayList("bundle_tags")
    startActivity(
      AppShareActivity.ShareLauncher.createIntent(
        requireContext(),
        ShareRequests.newVideoShare(
          shareChannel = "kuaishou",
          videoPath = cache.absolutePath,
          tags = tags,
          shareMarkDoneRequest = ShareReport.toJsonString("story", storyUuid, shareSource, "kuaishou")
        )
      )
    )
  }

  private fun onSaveResult(result: ActivityResult) {
    val cache = result.data?.data?.toFile() ?: return
    saveVideoToGallery(cache)
  }

  ///////////////////////////////////////////////////////////////////////////
  // Functions
  ///////////////////////////////////////////////////////////////////////////

  private fun requestShare(platform: String, onPropShared: ((ShareContent.Universal) -> Unit)?) {
    // The platform string picks the share content on the server side, and the type of content that
    // comes back decides which branch below runs.
    val disposable = ShareApi.getShareInfo(shareSource, "story", storyUuid, platform)
      .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
      .subscribeBy(
        onError = ErrorMessageHandler.wrapCallback { message -> Toaster.showToast(message) },
        onSuccess = { content ->
          when (content) {
            is ShareContent.Webpage -> shareWebpage(content)
            is ShareContent.Video -> shareVideo(content)
            is ShareContent.Universal -> requireNotNull(onPropShared).invoke(content)
          }
        }
      )
    // Added to disposables so that leaving the view cancels a response that has not arrived yet.
    disposables.add(disposable)
  }

  private fun shareWebpage(webpage: ShareContent.Webpage) {
    // The report JSON travels with the share request as shareMarkDoneRequest and records story,
    // uuid, source and channel.
    val report = ShareReport.toJsonString("story", storyUuid, shareSource, webpage.platform)
    val shareRequest = ShareRequests.newLinkShare(
      shareChannel = webpage.platform,
      title = webpage.title,
      desc = webpage.desc,
      url = webpage.linkUrl,
      thumbUrl = webpage.thumbImageUrl,
      shareMarkDoneRequest = report
    )
    startActivity(AppShareActivity.ShareLauncher.createIntent(requireContext(), shareRequest))
  }

  private fun shareVideo(video: ShareContent.Video) {
    // If the video is already cached it is shared at once; otherwise it must be downloaded first,
    // and only douyin and kuaishou have launchers for that.
    val file = StoragePaths.CacheDirs.ShareCache.getVideoFile(video.videoUrl)
    if (file.exists()) {
      startActivity(
        AppShareActivity.ShareLauncher.createIntent(
          requireContext(),
          ShareRequests.newVideoShare(
            shareChannel = video.platform,
            videoPath = file.absolutePath,
            tags = video.tags,
            shareMarkDoneRequest = ShareReport.toJsonString("story", storyUuid, shareSource, video.platform)
          )
        )
      )
    } else {
      val bundle = Bundle()

      val tags = video.tags
      // Tags are added only when present, so a null or empty list leaves the bundle without
      // "bundle_tags".
      if (!tags.isNullOrEmpty()) {
        bundle.putStringArrayList("bundle_tags", ArrayList(tags))
      }

      // A cache miss on any other platform matches neither branch, so nothing is launched.
      when (video.platform) {
        "douyin" -> {
          douyinLauncher.launch(ShareVideoDownloadActivity.createIntent(requireContext(), video.videoUrl, bundle, true))
        }
        "kuaishou" -> {
          kuaishouLauncher.launch(ShareVideoDownloadActivity.createIntent(requireContext(), video.videoUrl, bundle, true))
        }
      }
    }
  }

  private fun saveVideoToGallery(file: File) {
    // Without storage permission the panel shows the permission dialog and stops; the user has to
    // request the save again after granting it.
    if (!PermissionChecker.hasPermissions(requireContext(), *PermissionLists.STORAGE_PERMISSIONS)) {
      DialogUtils.showDialog(
        StoragePermissionDialog(),
        StoragePermissionDialog::class.java,
        requireActivity().supportFragmentManager
      )
      return
    }

    // The gallery entry reuses the cache file's name, which lets existsInMediaStore find an
    // earlier save of the same video.
    val videoFileNameInGallery = file.name
    val videoValues = StoragePaths.MediaStorage.videoValues(videoFileNameInGallery)

    if (StoragePaths.MediaStorage.existsInMediaStore(videoValues)) {
      // 文件已存在时跳过保存，直接提示成功
      Toaster.showToast(App.context.getString(R.string.save_video_success_format, App.context.getString(R.string.app_name)))
      return
    }

    val disposable = Completable
      .defer {
        // Inside defer, the insert runs at subscription time on the IO scheduler, and any
        // exception it throws reaches onError as a failure toast.
        StoragePaths.MediaStorage.insertVideo(videoValues, FileInputStream(file))
        Completable.complete()
      }
      .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
      .subscribeBy(
        onError = { Toaster.showToast(App.context.getString(R.string.save_video_failure)) },
        onComplete = {
          Toaster.showToast(App.context.getString(R.string.save_video_success_format, App.context.getString(R.string.app_name)))
        }
      )
    disposables.add(disposable)
  }

  ///////////////////////////////////////////////////////////////////////////
  // Companions
  ///////////////////////////////////////////////////////////////////////////

  companion object {

    /**
     * A null translucent leaves "bundle_translucent" unset, which onViewCreated reads as false.
     */
    fun newInstance(targetUuid: String, source: String, translucent: Boolean?): StoryPlaySharePanel {
      return StoryPlaySharePanel().apply {
        arguments = Bundle().apply {
          putString("bundle_story_uuid", targetUuid)
          putString("bundle_source", source)
          translucent?.let { putBoolean("bundle_translucent", it) }
        }
      }
    }
  }
}
