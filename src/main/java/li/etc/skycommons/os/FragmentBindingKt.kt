/*
 * Extension shortcuts that build a FragmentNavigator or a FragmentViewBindingDelegate.
 */
package li.etc.skycommons.os

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

fun FragmentManager?.bindingsFor() = FragmentNavigator.create(this)

fun <T : ViewBinding> Fragment.viewBinding() = FragmentViewBindingDelegate<T>(this)

fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T) =
    FragmentViewBindingDelegate(this, bind)

/**
 * True only while the fragment has a view lifecycle, between view creation and view destruction.
 */
fun Fragment.hasViewLifecycleOwner(): Boolean = viewLifecycleOwnerLiveData.value != null
