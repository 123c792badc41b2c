/*
 * Opens a share screen for a ShareEntity and supplies its thumbnail and a completion report.
 * createIntent serializes the entity to JSON under the "JSON" extra for the activity to read back.
 * getThumbBitmap overrides the base hook by deferring to loadShareBitmap, so picking a source and
 * any blocking download run only when the Single is subscribed. After a successful share,
 * onShareSucceeded reports completion to the server unless the entity marks completion manually.
 */
package live.kuaidian.tv.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import java.io.FileInputStream
import li.etc.res.ShareActivity
import li.etc.share.model.ShareEntity
import li.etc.share.util.BitmapLoader
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.BitmapUtil
import li.etc.skyhttpclient.HttpService
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.R
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.network.api.ShareApi

class AppShareActivity : ShareActivity() {

    companion object ShareLauncher {
        fun createIntent(context: Context, shareEntity: ShareEntity): Intent {
            val intent = Intent(context, AppShareActivity::class.java)
            // Reuses an existing share screen on top, and clears activities above an earlier one,
            // instead of stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("JSON", JSON.toJSONString(shareEntity))
            return intent
        }

        @Deprecated("不再使用 startActivityForResult")
        fun startActivityForResult(fragment: Fragment, shareEntity: ShareEntity) {
            fragment.startActivityForResult(
                createIntent(fragment.requireContext(), shareEntity),
                61
            )
        }

        @Deprecated("不再使用 startActivityForResult")
        fun startActivityForResult(activity: Activity, shareEntity: ShareEntity) {
            activity.startActivityForResult(
                createIntent(activity, shareEntity),
                61
            )
        }

        private fun loadShareBitmap(
            target: Uri?,
            scopeCtx: AppShareActivity,
            ctx: Context
        ): SingleSource<Bitmap> {
            // A null or empty target falls back to the bundled default icon, decoded at its
            // resource size without the 120x120 scaling.
            return if (target == null || target == Uri.EMPTY) {
                Single.just(BitmapFactory.decodeResource(scopeCtx.resources, R.drawable.share_default_icon))
            } else if (BitmapLoader.isFileUri(target)) {
                // Local file URIs are decoded straight from the path; the stream is closed after
                // decoding because the Single already holds the finished bitmap.
                FileInputStream(target.path).use {
                    Single.just(BitmapFactory.decodeStream(it))
                }
            } else {
                // Remote targets are written to one shared cache file, so a later share overwrites
                // the previous thumbnail.
                val thumbJpg = StoragePaths.CacheDirs.ShareCache.thumbnailJpg
                // Download the remote image synchronously before decoding the local copy
                HttpService.download(target.toString(), StoragePaths.CacheDirs.ShareCache.thumbnailJpg)
                    .ignoreElements()
                    .toSingle { true }
                    .blockingGet()
                // Decodes the downloaded copy at up to 400 pixels, then shrinks it to the fixed
                // 120x120 thumbnail.
                BitmapLoader.loadBitmapScaled(ctx, thumbJpg.absolutePath, 400)
                    .map { it.toThumbnail() }
            }
        }

        private fun Bitmap.toThumbnail(): Bitmap {
            return BitmapUtil.scale(this, 120, 120)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowStyler.setSystemBars(window)
    }

    override fun getThumbBitmap(ctx: Context, target: Uri?): Single<Bitmap> {
        // The defer keeps the blocking download off the calling thread, running it on whichever
        // thread subscribes.
        return Single.defer { loadShareBitmap(target, this, ctx) }
    }

    override fun onShareSucceeded() {
        super.onShareSucceeded()
        if (shareEntity.manualShareMarkDone) return
        // A null request is sent as an empty string; the response is ignored and errors are only
        // printed.
        ShareApi.reportShareDone(shareEntity.shareMarkDoneRequest.orEmpty())
            .compose(RxSchedulers.ioToMain())
            .subscribe({ }, Throwable::printStackTrace)
    }
}
