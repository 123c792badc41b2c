package live.kuaidian.tv.event

import li.etc.share.model.ShareEntity

/**
 * @description About 分享
 */
data class AppShareEvent(val entity: ShareEntity, val shareMarkDoneRequest: String?)
