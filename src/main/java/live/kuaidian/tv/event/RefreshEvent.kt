package live.kuaidian.tv.event

/**
 * @description About 刷新当前页
 */
class RefreshEvent
