/*
 * A single field holds the binding: setValue writes it, getValue fills it lazily, and the observer
 * added in init clears it when a later view appears. Observation starts at the fragment's onCreate
 * with the fragment as owner, so it ends with the fragment rather than with each view.
 */
package li.etc.skycommons.os

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds a fragment's view binding for one view: when the fragment gets a new view, a binding of
 * the old one is dropped. The old binding stays readable until then, so code that runs in
 * onDestroyView or after a dialog is dismissed still reaches its views. With a bind function the
 * binding is made from the fragment's view on first read; without one, the fragment assigns it
 * (usually in onCreateView).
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
                    // The root may also sit directly in the fragment's view (BaseOrientationFragment
                    // puts its content in a container), which is still the current view.
                    if (viewLifecycleOwner != null && binding?.root?.let { it === fragment.view || it.parent === fragment.view } == false) {
                        binding = null
                    }
                }
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // A binding of an earlier view is not returned while the fragment already has a new one
        // (the observer above only runs once the fragment is started again).
        binding?.let { if (thisRef.view == null || it.root === thisRef.view || it.root.parent === thisRef.view) return it }
        val bind = bind ?: throw IllegalStateException("${property.name} is read before it is set")
        // requireView throws when the fragment has no view, so a lazy first read must come after
        // onCreateView.
        return bind(thisRef.requireView()).also { binding = it }
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Stores the value as given; its root is checked only on later reads and view changes.
        binding = value
    }
}
