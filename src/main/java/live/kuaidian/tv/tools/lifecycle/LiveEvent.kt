/*
 * Holds one value tagged with a version and delivers each version at most once to observers bound
 * to a LifecycleOwner. setValue raises the version and dispatches to every observer, while an
 * observer turning active is dispatched to alone. Both paths go through considerNotify, which
 * compares the wrapper's lastVersion with the current version. A new observer starts at the
 * current version, so it only hears values set after it subscribes.
 */
package live.kuaidian.tv.tools.lifecycle

import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

open class LiveEvent<T> {
    private val dataLock = Any()
    private var activeCount = 0
    private val postValueTask = Runnable { postPendingValue() }
    private var dispatchingValue = false
    private var dispatchInvalidated = false

    /**
     * -1 when created empty, 0 when created with a value; each setValue adds one.
     */
    private var version: Int

    @Volatile
    private var pendingValue: Any? = NOT_SET

    @Volatile
    private var data: T? = null

    internal val observers = SafeIterableMap<Observer<in T>, ObserverWrapper>()

    constructor() {
        version = -1
    }

    constructor(value: T) {
        data = value
        version = 0
    }

    private fun postPendingValue() {
        val newValue: Any?
        synchronized(dataLock) {
            newValue = pendingValue
            pendingValue = NOT_SET
        }
        @Suppress("UNCHECKED_CAST")
        setValue(newValue as? T)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val wrapper = LifecycleBoundObserver(owner, observer)
        val existing = observers.putIfAbsent(observer, wrapper)
        // The same observer may be registered once per owner; re-adding it with the same owner is
        // a no-op.
        if (existing != null && !existing.isAttachedTo(owner)) {
            throw IllegalArgumentException("Cannot add the same observer with different lifecycles")
        }
        if (existing != null) {
            return
        }
        // Set before addObserver, which can replay lifecycle events at once and activate the
        // wrapper; e.g. at version 3, lastVersion 3 makes considerNotify skip the existing value
        // and deliver version 4 onward.
        wrapper.lastVersion = version
        owner.lifecycle.addObserver(wrapper)
    }

    open fun getValue(): T? {
        return data as T?
    }

    open fun setValue(value: T?) {
        version++
        data = value
        dispatchingValue(null)
    }

    open fun getVersion(): Int {
        return version
    }

    private fun dispatchingValue(initiator: ObserverWrapper?) {
        var initiator = initiator
        // Reentrant call, such as setValue from inside onChanged: flag the running loop to restart
        // instead of nesting.
        if (dispatchingValue) {
            dispatchInvalidated = true
            return
        }
        dispatchingValue = true
        do {
            dispatchInvalidated = false
            if (initiator == null) {
                // Also visits observers added mid-iteration. With A then B, if A sets a new value,
                // the pass restarts and B gets only the newest value.
                val iterator: Iterator<Map.Entry<Observer<in T>, ObserverWrapper>> = observers.iteratorWithAdditions()
                while (iterator.hasNext()) {
                    considerNotify(iterator.next().value)
                    if (dispatchInvalidated) {
                        break
                    }
                }
            } else {
                considerNotify(initiator)
                // Cleared so that a restarted pass covers all observers.
                initiator = null
            }
        } while (dispatchInvalidated)
        dispatchingValue = false
    }

    @Suppress("UNCHECKED_CAST")
    private fun considerNotify(observer: ObserverWrapper) {
        if (!observer.active) {
            return
        }
        // Check latest state b4 dispatch. Maybe it changed state but we didn't get the event yet.
        //
        // we still first check observer.active to keep it as the entrance for events. So even if
        // the observer moved to an active state, if we've not received that event, we better not
        // notify for a more predictable notification order.
        if (!observer.shouldBeActive()) {
            // The owner dropped below STARTED before its event arrived: deactivate and mark the
            // current version seen, so this value is not delivered when the observer becomes
            // active again.
            observer.setActiveState(false)
            observer.lastVersion = version
            return
        }
        if (observer.lastVersion >= version) {
            return
        }
        observer.lastVersion = version
        // data can be null here, for example after TriggerEvent.call, so observers may receive
        // null.
        observer.observer.onChanged(data as T)
    }

    internal inner class LifecycleBoundObserver(
        private val owner: LifecycleOwner,
        observer: Observer<in T>
    ) : ObserverWrapper(observer), LifecycleEventObserver {

        override fun shouldBeActive(): Boolean {
            return owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // On DESTROYED the wrapper removes itself from observers and from the lifecycle; any
            // other event sets active to whether the owner is at least STARTED.
            if (owner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
                val wrapper = observers.remove(observer)
                wrapper?.detach()
                wrapper?.setActiveState(false)
                return
            }
            setActiveState(shouldBeActive())
        }

        override fun isAttachedTo(owner: LifecycleOwner): Boolean {
            return this.owner === owner
        }

        override fun detach() {
            owner.lifecycle.removeObserver(this@LifecycleBoundObserver)
        }
    }

    internal abstract inner class ObserverWrapper(val observer: Observer<in T>) {
        var active = false
        var lastVersion = -1
        abstract fun shouldBeActive(): Boolean
        open fun isAttachedTo(owner: LifecycleOwner): Boolean {
            return false
        }

        open fun detach() {}

        fun setActiveState(newActive: Boolean) {
            if (newActive == active) {
                return
            }
            // immediately set active state, so we'd never dispatch anything to inactive
            // owner
            active = newActive
            activeCount += if (active) 1 else -1
            // Only a change to active dispatches, and only to this wrapper, delivering the latest
            // value if its lastVersion is older.
            if (active) {
                dispatchingValue(this)
            }
        }
    }

    companion object {
        val NOT_SET = Any()
    }
}
