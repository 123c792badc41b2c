/*
 * Wraps a Kotlin function as an RxJava Consumer, discarding the function's return value.
 */
package io.reactivex.rxjava3.adapters

import io.reactivex.rxjava3.functions.Consumer

internal class ConsumerAdapter(private val function: (Any) -> Any) : Consumer<Any> {
  override fun accept(t: Any) {
    function.invoke(t)
  }
}
