package live.kuaidian.tv.event

/**
 * @description About 显示 profile
 */
data class ShowProfileEvent(val uuid: String)
