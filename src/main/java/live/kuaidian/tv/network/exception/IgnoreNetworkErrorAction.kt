/*
 * Reports a throwable with no callback, so only broadcasts take effect.
 */
package live.kuaidian.tv.network.exception

/**
 * 通用网络异常处理
 */
class IgnoreNetworkErrorAction : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        ErrorMessageHandler(throwable)
    }
}
