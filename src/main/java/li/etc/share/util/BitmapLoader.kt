package li.etc.share.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import li.etc.res.AppRes
import li.etc.skycommons.view.BitmapUtil

/**
 * Produces bitmaps as lazy RxJava Singles: nothing is decoded until subscription, and because no
 * scheduler is set, the work runs on the subscribing thread. A null or empty image URL falls back
 * to a bundled drawable; any other value is decoded as a path with a 500 by 500 bound. Either
 * result then passes through BitmapUtil.scale with 500 and 400. Two helpers classify URIs by their
 * scheme.
 */
object BitmapLoader {

  @JvmStatic
  fun loadBitmap(context: Context, imageUrl: String?): Single<Bitmap> {
    return (
      if (imageUrl.isNullOrEmpty()) {
        Single.defer {
          loadPlaceholder(context)
        }
      } else {
        loadBitmapScaled(context, imageUrl, 500)
      })
      .map { b: Bitmap -> scaleBitmap(b) }
  }

  private fun loadPlaceholder(context: Context): SingleSource<Bitmap> {
    // decodeResource returns null when the drawable cannot be decoded. Single.just then throws,
    // and the surrounding defer delivers that as onError.
    val bm = BitmapFactory.decodeResource(context.resources, AppRes.Drawables.qr_logo)
    return Single.just(bm)
  }

  private fun scaleBitmap(b: Bitmap): Bitmap {
    return BitmapUtil.scale(b, 500, 400)
  }

  @JvmStatic
  fun loadBitmapScaled(
    context: Context,
    path: String?,
    scaleSize: Int
  ): Single<Bitmap> {
    return Single.defer {
      decodeScaledFile(
        path,
        scaleSize
      )
    }
  }

  private fun decodeScaledFile(path: String?, scaleSize: Int): SingleSource<Bitmap> {
    return Single.just(BitmapUtil.decodeBitmap(path, scaleSize, scaleSize))
  }

  @JvmStatic
  fun isHttpUri(uri: Uri?): Boolean {
    if (uri == null) return false
    val scheme = uri.scheme
    if (null == scheme) return false
    // The match is exact, so a scheme written as HTTP returns false.
    return ("https" == scheme) || ("http" == scheme)
  }

  @JvmStatic
  fun isFileUri(uri: Uri?): Boolean {
    return "file" == uri?.scheme
  }
}
