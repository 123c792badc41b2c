/*
 * Builds the banner row view from its layout and fixes the width used when requesting its image.
 */
package live.kuaidian.tv.ui.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): BannerViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_feed_banner_child, parent, false)
            return BannerViewHolder(view)
        }
    }

    /**
     * The layout root must be a SimpleDraweeView or this cast throws.
     */
    internal val image: SimpleDraweeView = itemView as SimpleDraweeView
    /**
     * Screen width minus two v1_space_14 margins; with a 1080 px screen and 42 px spacing this is
     * 996 px.
     */
    internal val imageWidth = App.screenWidth -
            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) * 2
}
