package live.kuaidian.tv.event

/**
 * @description About 通知数更新
 */
class NotifyCountUpdateEvent
