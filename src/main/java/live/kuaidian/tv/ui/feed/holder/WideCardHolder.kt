/*
 * Holds a landscape card binding and sizes its image from the screen width, with height width /
 * 1.78; for example, 1080 px gives 606 px after truncation.
 */
package live.kuaidian.tv.ui.feed.holder

import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.FeedAdLandscapeBinding

/**
 * 横版视频卡片
 */
class WideCardHolder(val viewBinding: FeedAdLandscapeBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    val screenWidth = App.screenWidth

    val imageHeight = (screenWidth / 1.78f).toInt()

    val spacing = ViewUtils.dpToPx(16f)

    companion object
}
