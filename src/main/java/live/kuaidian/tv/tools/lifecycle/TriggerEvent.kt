/*
 * A LiveEvent whose call() fires a null-valued event to active observers.
 */
package live.kuaidian.tv.tools.lifecycle

/**
 * 触发事件，同一个回调只处理一次数据
 */
class TriggerEvent<T> : LiveEvent<T> {
    constructor(value: T) : super(value)

    constructor() : super()

    fun call() {
        setValue(null)
    }
}
