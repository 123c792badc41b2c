/*
 * Holds a portrait card binding and works out its size: the width is half the screen and the
 * height is width / 0.75; for example, a 1080 px screen gives 540×720.
 */
package live.kuaidian.tv.ui.feed.holder

import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.FeedAdPortraitBinding

/**
 * 竖版视频卡片
 */
class PortraitCardHolder(
        val viewBinding: FeedAdPortraitBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    /** 尺寸 */
    val cardWidth = App.screenWidth / 2
    val cardHeight = (cardWidth / 0.75f).toInt()

    val spacing = ViewUtils.dpToPx(16f)

    companion object
}
