package live.kuaidian.tv.tools.security

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import java.util.concurrent.TimeUnit

/**
 * 倒计时功能
 */
object CountdownTimer {
    /**
     * 从 seconds 秒开始，间隔 1 秒，倒数至 0
     *
     * @param seconds 倒数秒数
     * @return emits such as `(seconds, seconds-1, seconds-2, ..., 0)`, and unit is seconds
     */
    @JvmStatic
    fun countdown(seconds: Long): Observable<Long> = Observable.defer { countdownStep(1, TimeUnit.SECONDS, seconds) }

    /**
     * take(seconds+1) with seconds-it emits seconds down to 0; for 3 that is 3,2,1,0 over about 4
     * seconds, the first after 1 second.
     */
    private fun countdownStep(delay: Long, unit: TimeUnit, seconds: Long): ObservableSource<Long> =
            Observable.interval(delay, unit).take(seconds + 1).map { seconds - it }
}
