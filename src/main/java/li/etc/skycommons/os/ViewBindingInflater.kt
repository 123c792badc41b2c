/*
 * Wraps a binding inflate function as a no-argument factory that calls it with the activity's
 * layout inflater on each invocation.
 */
package li.etc.skycommons.os

import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

class ViewBindingInflater<VB : ViewBinding>(
    private val inflate: LayoutInflater.() -> VB,
    private val activity: AppCompatActivity
) : () -> VB {
    override fun invoke(): VB {
        val inflater = activity.layoutInflater
        return inflate(inflater)
    }
}
