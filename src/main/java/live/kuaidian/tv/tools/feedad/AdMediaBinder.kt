/*
 * Binds a GDT native ad's media to this MediaView with muted autoplay and a NativeMediaListener.
 */
package live.kuaidian.tv.tools.feedad

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeUnifiedADData

fun MediaView.bindMediaView(adData: NativeUnifiedADData) {
    // Posted to the view's UI queue instead of binding immediately.
    post {
        adData.bindMediaView(
            this,
            VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(0)
                .build(), NativeMediaListener()
        )
    }
}
