/*
 * Shows looping banner items: each bind loads the banner image with Fresco and, after load,
 * reports a darkened dominant color with the image uuid through notifyBannerChanged. Clicks route
 * by login state through EventBus and are then reported to HomeTrack with extraTrack.
 */
package live.kuaidian.tv.ui.feed.adapter

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import io.reactivex.rxjava3.kotlin.subscribeBy
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.AppLinkEvent
import live.kuaidian.tv.event.ShowLandingEvent
import live.kuaidian.tv.model.share.ShareInfo
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.crop.ImageColors
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.track.HomeTrack
import live.kuaidian.tv.view.recyclerview.adapter.InfiniteLoopAdapter
import org.greenrobot.eventbus.EventBus

class BannerAdapter : InfiniteLoopAdapter<ShareInfo, RecyclerView.ViewHolder>() {
    var extraTrack: JSONObject? = null
    var notifyBannerChanged: ((String, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BannerViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BannerViewHolder
        val item = items[getRealPosition(position)]
        // Read once at bind, so the later color callback uses the listener set at bind time even
        // if the property changes afterwards.
        val notifyChanged = notifyBannerChanged
        val url = ApiUrls.ImageUrls.buildIconUrl(item.image.uuid, holder.imageWidth)
        val uri = when {
            url != null -> Uri.parse(url)
            else -> null
        }
        // Without a URL the recycled view's old controller is dropped so no stale image remains,
        // but the click listener is still attached.
        if (uri == null) {
            holder.image.controller = null
            holder.itemView.setOnClickListener { onBannerClicked(item, holder, it) }
            return
        }
        // The same request feeds both the drawee controller and the color extraction, so the color
        // comes from the displayed image.
        val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
        val listener =
            ImageColors.createCompletionListener {
                // Color errors are ignored; with blend ratio 0.3 each channel keeps 70%, so a
                // channel of 200 becomes 140.
                ImageColors.fetchDominantColor(request)
                    .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
                    .subscribeBy(
                        onError = {},
                        onSuccess = {
                            // darken the extracted color by 30% toward black
                            val backgroundColor = ColorUtils.blendARGB(it, Color.BLACK, .3f)
                            notifyChanged?.invoke(item.image.uuid, backgroundColor)
                        }
                    )
            }
        // Passing the holder's previous controller lets Fresco reuse it when the view is recycled.
        holder.image.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(holder.image.controller)
            .setControllerListener(listener)
            .build()
        holder.itemView.setOnClickListener { onBannerClicked(item, holder, it) }
    }

    private fun onBannerClicked(
        opSlot2Bean: ShareInfo,
        holder: BannerViewHolder,
        it: View,
    ) {
        // A login-required deeplink with no logged-in user posts the landing event instead of
        // opening the link; both paths are tracked.
        if (opSlot2Bean.deeplink.loginRequired && !UserSession.getInstance().isLoggedIn()) {
            EventBus.getDefault().post(ShowLandingEvent())
        } else {
            EventBus.getDefault().post(AppLinkEvent(opSlot2Bean.deeplink.url))
        }
        // The position is read from the holder at click time, not captured at bind; null text
        // fields are sent as empty strings.
        HomeTrack.reportHomeOpSlotClick(
            getRealPosition(holder.adapterPosition),
            opSlot2Bean.title ?: "",
            opSlot2Bean.deeplink.url ?: "",
            opSlot2Bean.desc ?: "",
            opSlot2Bean.image.uuid ?: "",
            "banner",
            extraTrack
        )
    }

}
