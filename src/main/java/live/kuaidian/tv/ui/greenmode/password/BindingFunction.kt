/*
 * Binds an inflated fragment view to GreenModeDeclarationBinding; it is the factory passed to the
 * fragment's viewBinding delegate.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.view.View
import live.kuaidian.tv.binding.GreenModeDeclarationBinding

internal object BindingFunction : (View) -> GreenModeDeclarationBinding {
    override fun invoke(view: View): GreenModeDeclarationBinding {
        return GreenModeDeclarationBinding.bind(view)
    }
}
