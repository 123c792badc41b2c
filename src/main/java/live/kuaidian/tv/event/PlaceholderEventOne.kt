package live.kuaidian.tv.event

/**
 * @description About 占位事件
 */
class PlaceholderEventOne
