package li.etc.skycommons.os

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds a fragment's view binding for one view lifecycle: it is dropped when the view is
 * destroyed. With a bind function the binding is made from the fragment's view on first read;
 * without one, the fragment assigns it (usually in onCreateView).
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    val fragment: Fragment,
    private val bind: ((View) -> T)? = null,
) : ReadWriteProperty<Fragment, T> {

    private var binding: T? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                fragment.viewLifecycleOwnerLiveData.observe(fragment) { viewLifecycleOwner ->
                    viewLifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            binding = null
                        }
                    })
                }
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        val bind = bind ?: throw IllegalStateException("${property.name} is read before it is set")
        // viewLifecycleOwner throws when the fragment has no view; a destroyed view is not bound
        // again, since nothing would drop that binding.
        check(thisRef.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            "${property.name} is read after the view was destroyed"
        }
        return bind(thisRef.requireView()).also { binding = it }
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}
