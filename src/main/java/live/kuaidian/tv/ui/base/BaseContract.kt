/*
 * Groups the presenter and callback contracts with ComponentBinding, a holder for a view binding
 * whose validity follows a lifecycle owner. bind stores the binding and observes the owner. On
 * ON_DESTROY, a main-thread post clears the binding, so viewBinding is usable only from bind until
 * that posted cleanup runs.
 */
package live.kuaidian.tv.ui.base

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewbinding.ViewBinding

interface BaseContract {
	interface Presenter {
		fun loadData()

		fun dispose()
	}

	interface Callbacks {

		fun onShown()

		fun onHidden()

	}

	abstract class ComponentBinding<T : ViewBinding?> : LifecycleObserver {
		private var binding: T? = null

		/**
		 * Throws NullPointerException before bind or after cleanup; check isBound when unsure.
		 */
		val viewBinding: T
			get() = binding!!

		open fun bind(viewBinding: T & Any, lifecycleOwner: LifecycleOwner) {
			// A Fragment's own lifecycle outlives its view, so the binding would be kept past view
			// destruction. Callers must pass the view lifecycle owner instead.
			if (lifecycleOwner is Fragment) {
				throw IllegalStateException("错了！Fragment 要用 getViewLifecycleOwner")
			}
			binding = viewBinding
			lifecycleOwner.lifecycle.addObserver(this)
		}

		//============================================================
		// Internal
		//============================================================
		// Ensure that cleanup is effectively main-threaded
		private object MainThreadPoster {
			private val mainHandler = Handler(Looper.getMainLooper())
			fun post(action: () -> Unit): Boolean {
				return mainHandler.post { runAction(action) }
			}

			private fun runAction(action: () -> Unit) {
				action()
			}
		}

		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		protected open fun onDestroyView() {
			// Cleared on a later main-loop turn rather than immediately, so code still running in
			// the same destroy dispatch can read viewBinding.
			MainThreadPoster.post { binding = null }
		}

		protected val isBound: Boolean
			get() = binding != null

	}
}
