package live.kuaidian.tv.event

/**
 * @description About 显示登录页
 */
class ShowLandingEvent
