package live.kuaidian.tv.event

/**
 * @description About 链接
 */
data class AppLinkEvent(val action: String)
