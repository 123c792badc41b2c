package live.kuaidian.tv.event

import li.etc.widget.largedraweeview.DraweeImage

/**
 * @description About 大图事件
 */
data class ShowLargePhotoEvent(val info: DraweeImage)
