/*
 * Lets a MutableLiveData be assigned only when the new value differs by equals.
 */
package live.kuaidian.tv.tools.lifecycle

import androidx.lifecycle.MutableLiveData

/**
 * 新值和旧值不一致时，更新数据；
 * @return 是否发生更新
 */
fun <T> MutableLiveData<T>.setIfChanged(o: T): Boolean {
    if (value != o) {
        value = o
        return true
    }
    return false
}
