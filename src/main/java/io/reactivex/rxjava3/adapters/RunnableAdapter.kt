/*
 * Wraps a no-argument Kotlin function as an RxJava Action, ignoring its result.
 */
package io.reactivex.rxjava3.adapters

import io.reactivex.rxjava3.functions.Action

internal class RunnableAdapter(private val function: () -> Any) : Action {
  override fun run() {
    function.invoke()
  }
}
