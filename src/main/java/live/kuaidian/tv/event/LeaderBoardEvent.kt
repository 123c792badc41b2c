package live.kuaidian.tv.event

/**
 * @description About 显示排行榜
 */
data class LeaderBoardEvent(val uuid: String)
