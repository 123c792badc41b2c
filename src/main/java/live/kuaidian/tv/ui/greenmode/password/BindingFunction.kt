package live.kuaidian.tv.ui.greenmode.password

import android.view.View
import live.kuaidian.tv.databinding.FragmentGreenModeBinding

/**
 * Binding factory passed to the viewBinding delegate, binding the fragment's inflated root view.
 */
internal object BindingFunction : (View) -> FragmentGreenModeBinding {
    override fun invoke(view: View): FragmentGreenModeBinding {
        return FragmentGreenModeBinding.bind(view)
    }
}
