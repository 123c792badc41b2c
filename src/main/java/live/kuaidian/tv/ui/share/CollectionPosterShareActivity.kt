/*
 * Shows a share poster for a collection whose data arrives as JSON strings in the intent extras,
 * and lets the user save it to the gallery or share it to a platform. The poster image comes from
 * drawing screenShootLayout into a bitmap, which BitmapRxHelper turns into a file. That file is
 * cached in tempFile, so later saves and shares reuse it instead of redrawing. Share and save work
 * is passed through RxSchedulers and collected in one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package live.kuaidian.tv.ui.share

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSON
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

import java.io.File
import java.io.FileInputStream

import kotlin.LazyThreadSafetyMode

import li.etc.share.util.ShareRequests
import li.etc.skycommons.view.ViewUtils

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivitySharePosterBinding
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.share.report.ShareReport
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImageColors
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.security.BitmapRxHelper
import live.kuaidian.tv.tools.security.blockingGet as awaitResult
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity

class CollectionPosterShareActivity : BaseActivity() {


  companion object {

    private const val KEY_COLLECTION = "bundle_collection_composite"
    private const val KEY_COLLECTION_LIST = "bundle_list"

    /**
     * Serializes both objects to JSON under the same keys that onCreate parses back, so the two
     * sides must agree on key names and model shapes.
     */
    fun startActivity(activity: Activity, collectionComposite: CollectionWriter, staffComposites: List<CollectionStaffEntry>) {
      val intent = Intent(activity, CollectionPosterShareActivity::class.java)
      // With SINGLE_TOP and CLEAR_TOP, an existing instance in the task is brought to the top and
      // reused, and the activities above it are cleared.
      intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
      intent.putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 4)

      val bundle = Bundle()
      bundle.putString(KEY_COLLECTION, JSON.toJSONString(collectionComposite))
      bundle.putString(KEY_COLLECTION_LIST, JSON.toJSONString(staffComposites))
      intent.putExtras(bundle)
      activity.startActivity(intent)
    }
  }


  private lateinit var collectionComposite: CollectionWriter
  private lateinit var staffList: List<CollectionStaffEntry>

  /**
   * Holds the poster file; null until first created. The shown code never clears it, so every save
   * and share after the first uses the same image.
   */
  private var tempFile: File? = null

  private lateinit var saveImageContentValues: ContentValues

  private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
    ActivitySharePosterBinding.inflate(layoutInflater)
  }

  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(viewBinding.root)

    // A missing bundle, a missing string or malformed JSON ends the activity here. The return
    // keeps the lateinit fields below from being read uninitialized.
    try {
      val extras = intent.extras
      requireNotNull(extras) { "illegal extras" }

      val collectionString = extras.getString(KEY_COLLECTION)
      collectionComposite = JSON.parseObject(collectionString, CollectionWriter::class.java)

      val staffString = extras.getString(KEY_COLLECTION_LIST)
      staffList = JSON.parseArray(staffString, CollectionStaffEntry::class.java)
    } catch (ex: Exception) {
      ex.printStackTrace()
      finish()
      return
    }

    // Content values are keyed by the collection uuid, so every save for one collection targets
    // the same gallery entry, which saveImageToGallery deletes first.
    saveImageContentValues = StoragePaths.MediaStorage.imageValues("share_poster_${collectionComposite.collection.uuid}")

    bindProgramInfo(collectionComposite, staffList)
    setupListeners()
  }

  private fun bindProgramInfo(composite: CollectionWriter, staffList: List<CollectionStaffEntry>) {
    val collection = composite.collection

    val coverUrl = ImageUrls.buildIconUrl(collection.coverUuid, ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.cover_size_100))
    // If buildIconUrl returns null, Uri.EMPTY still lets the blurred background request be built.
    val coverRequest = ImageRequestBuilder.newBuilderWithSource(coverUrl?.let { Uri.parse(it) } ?: Uri.EMPTY)
      .setPostprocessor(ImageColors.getBlurProcessor())
      .build()
    viewBinding.backgroundView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(coverRequest).build())

    // The cover spans the screen width less 120dp. For example, a 1080 px screen at density 3
    // gives 1080 - 360 = 720 px.
    val coverSize = App.screenWidth - ViewUtils.dpToPx(120f)
    viewBinding.coverView.setImageURI(ImageUrls.buildIconUrl(collection.coverUuid, coverSize))

    viewBinding.titleView.text = collection.name
    viewBinding.descView.text = collection.desc

    viewBinding.playCountView.text = CountFormat.formatBadgeCount(collectionComposite.collection.playCount.toInt())
    viewBinding.likeCountView.text = CountFormat.formatBadgeCount(collectionComposite.collection.likeCount.toInt())

    bindStaffInfo(staffList)
  }

  private fun setupListeners() {
    viewBinding.saveLocalView.setOnClickListener { v -> onSaveClicked(v) }
    viewBinding.sharePengyouquanView.setOnClickListener { v -> shareToMoments(v) }
    viewBinding.shareQqView.setOnClickListener { v -> shareToQq(v) }
    viewBinding.shareQzoneView.setOnClickListener { v -> shareToQzone(v) }
    viewBinding.shareWeixinView.setOnClickListener { v -> shareToWeixin(v) }
    viewBinding.shareWeiboView.setOnClickListener { v -> shareToWeibo(v) }
    viewBinding.cancelButton.setOnClickListener { v -> onCloseClicked(v) }
  }

  private fun shareToQq(view: View) {
    shareToPlatform("qq")
  }

  private fun shareToQzone(view: View) {
    shareToPlatform("qzone")
  }

  private fun shareToWeixin(view: View) {
    shareToPlatform("weixin")
  }

  private fun shareToMoments(view: View) {
    shareToPlatform("pengyouquan")
  }

  private fun shareToWeibo(view: View) {
    shareToPlatform("weibo")
  }

  private fun onCloseClicked(view: View) {
    finish()
  }

  private fun bindStaffInfo(staffComposites: List<CollectionStaffEntry>) {
    // mapNotNull drops staff without an avatar uuid, so the avatar row can show fewer entries than
    // the staff list.
    val staffAvatars = staffComposites.mapNotNull { composite ->
      composite.user.avatarUuid
    }
    viewBinding.avatarListView.setAvatarUrls(staffAvatars)

    // Joins at most three names with "、". The suffix "等主演" is used for more than one person, "主演"
    // for one, and nothing for an empty list. For example, A, B, C, D gives "A、B、C等主演".
    val staffText = buildString {
      staffComposites.take(3).forEachIndexed { index, staffComposite ->
        append(when (index) {
          0 -> staffComposite.user.name
          else -> "、${staffComposite.user.name}"
        })
      }
      when {
        staffComposites.size == 1 -> {
          append("主演")
        }
        staffComposites.size > 1 -> {
          append("等主演")
        }
      }
    }
    viewBinding.avatarListText.text = staffText
  }

  /**
   * 保存图片到相册
   *
   * @return CompletableSource
   */
  private fun saveImageToGallery(): CompletableSource {
    // Blocks on poster creation when no cached file exists. The method is called inside
    // Completable.defer from onSaveClicked, so any exception here surfaces as onError.
    val file = tempFile ?: createPosterFile().awaitResult()
    tempFile = file
    val resolver = contentResolver
    // Any existing gallery entry matching the same content values is removed before insertion, so
    // repeated saves replace the image rather than duplicate it.
    val shareUri = StoragePaths.MediaStorage.query(saveImageContentValues)
    if (shareUri != null) {
      resolver.delete(shareUri, null, null)
    }
    val inputStream = FileInputStream(file)
    StoragePaths.MediaStorage.insertImage(saveImageContentValues, inputStream)
    return Completable.complete()
  }

  private fun scheduleCompletable(completable: Completable): CompletableSource = RxSchedulers.subscribeOnIoObserveMain(completable)

  /**
   * 创建分享图片文件
   *
   * @return Single<File>
   */
  private fun createPosterFile(): Single<File> {
    // defer postpones drawing the view until subscription time, so the layout's current size and
    // content are captured.
    return Single.defer { captureBitmap() }.flatMap { bitmap -> savePosterBitmap(bitmap) }
  }

  private fun captureBitmap(): Single<Bitmap> {
    val height = viewBinding.screenShootLayout.height
    val width = viewBinding.screenShootLayout.width
    // An unlaid-out view has zero width or height. This branch returns an error Single instead of
    // calling createBitmap with zero size.
    return if (width > 0 && height > 0) {
      val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bitmap)
      viewBinding.screenShootLayout.draw(canvas)
      Single.just(bitmap)
    } else {
      Single.error(IllegalStateException())
    }
  }

  /**
   * 保存海报图片
   *
   * @return Single<File>
   */
  private fun savePosterBitmap(bitmap: Bitmap): SingleSource<File> {
    return BitmapRxHelper.saveBitmapAsPoster(bitmap)
  }

  private fun shareToPlatform(platform: String) {
    val cachedFile = tempFile
    // A cached file is delivered straight away with no scheduling. Only a new poster goes through
    // scheduleSingle.
    val source: Single<File> = if (cachedFile != null) {
      Single.just(cachedFile)
    } else {
      createPosterFile().compose { single -> scheduleSingle(single) }
    }
    // Failures are turned into a message by ErrorMessageHandler and shown as a toast. On success
    // the file is cached before the share screen opens.
    val disposable = source.subscribeBy(ErrorMessageHandler.wrapCallback { message: String ->
      Toaster.showToast(message)
    }) { file ->
      tempFile = file

      // The report records the content type, the collection uuid, the poster source and the chosen
      // platform key.
      val shareReport: String = ShareReport.toJsonString("collection", collectionComposite.collection.uuid, "collection_poster", platform)
      // The share carries the poster file path and a link to the web domain, with an empty text
      // argument.
      val shareRequest = ShareRequests.newImageShare(platform, "", "https://${ApiUrls_Config.WEB_DOMAIN}", file.path, shareReport)
      startActivity(AppShareActivity.createIntent(this, shareRequest))
    }
    disposables.add(disposable)
  }

  private fun <T : Any> scheduleSingle(single: Single<T>): SingleSource<T> = RxSchedulers.subscribeOnIoObserveMain(single)

  override fun onDestroy() {
    super.onDestroy()
    // Disposing cancels any pending save or share so their callbacks do not run after the activity
    // is gone.
    disposables.dispose()
  }

  // region 保存到相册
  private fun onSaveClicked(view: View) {
    val completable = Completable.defer {
      saveImageToGallery()
    }.compose { scheduleCompletable(it) }
    // Every failure, whatever its cause, shows the same save-failure toast. Success formats its
    // message with the app name.
    val disposable = completable.subscribeBy(onError = {
      Toaster.showToast(App.context.getString(R.string.save_image_failure))
    }, onComplete = {
      Toaster.showToast(App.context.getString(R.string.save_image_success_format, App.context.getString(R.string.app_name)))
    })
    disposables.add(disposable)
  }

}
