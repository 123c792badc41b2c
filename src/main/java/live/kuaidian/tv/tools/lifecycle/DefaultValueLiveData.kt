/*
 * A MutableLiveData whose getValue never returns null: when nothing is stored, it falls back to
 * the provider lambda or to the constructor's value.
 */
package live.kuaidian.tv.tools.lifecycle

import androidx.lifecycle.MutableLiveData

class DefaultValueLiveData<T> : MutableLiveData<T> {
    private val defaultValueProvider: () -> T

    constructor(defaultValueListener: () -> T) : super() {
        defaultValueProvider = defaultValueListener
    }

    constructor(value: T) : super(value) {
        defaultValueProvider = { value }
    }

    override fun getValue(): T {
        // The provider runs on every read while the stored value is null.
        return super.getValue() ?: defaultValueProvider()
    }
}
