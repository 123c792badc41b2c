/*
 * Collects a flow only while a lifecycle owner is at or above a given state, handing each value to
 * a suspend function. Each outer block calls repeatOnLifecycle, which runs a flow block that
 * collects through a collector forwarding every value. The Repeat and Collect chains do identical
 * work.
 */
package li.etc.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LifecycleHelpers {
    class LifecycleRepeatBlock(
        val owner: LifecycleOwner,
        val state: Lifecycle.State,
        val flow: Flow<Any?>,
        val function: suspend (Any?) -> Unit
    ) {
        suspend fun invoke() {
            // repeatOnLifecycle suspends the caller until the lifecycle is destroyed. It cancels
            // collection when the state drops below state and starts it again when that state is
            // reached, so a cold flow restarts from its beginning each time.
            owner.lifecycle.repeatOnLifecycle(state) {
                LifecycleRepeatFlowBlock(flow, function).invoke()
            }
        }
    }

    class LifecycleRepeatFlowBlock(val flow: Flow<Any?>, val function: suspend (Any?) -> Unit) {
        suspend fun invoke() {
            flow.collect(LifecycleRepeatCollector(function))
        }
    }

    class LifecycleRepeatCollector(val function: suspend (Any?) -> Unit) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // Each value is awaited in turn, so a slow function holds up the upstream emitter.
            function(value)
        }
    }

    class LifecycleCollectBlock(
        val owner: LifecycleOwner,
        val state: Lifecycle.State,
        val flow: Flow<Any?>,
        val function: suspend (Any?) -> Unit
    ) {
        suspend fun invoke() {
            owner.lifecycle.repeatOnLifecycle(state) {
                LifecycleFlowBlock(flow, function).invoke()
            }
        }
    }

    class LifecycleFlowBlock(val flow: Flow<Any?>, val function: suspend (Any?) -> Unit) {
        suspend fun invoke() {
            flow.collect(LifecycleFlowCollector(function))
        }
    }

    class LifecycleFlowCollector(val function: suspend (Any?) -> Unit) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            function(value)
        }
    }
}
