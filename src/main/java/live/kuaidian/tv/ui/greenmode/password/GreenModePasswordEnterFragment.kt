/*
 * Runs the first step of password entry. Once the user completes a password, it posts that value
 * to showPasswordConfirmEvent on the GreenModePasswordViewModel shared through the activity. It
 * does no checking itself; matching happens on the confirm screen, which receives the password as
 * an argument. Window styling and inset padding match the confirm fragment.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.PasswordSetBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.greenmode.password.viewmodel.GreenModePasswordViewModel

class GreenModePasswordEnterFragment : BaseFragment(R.layout.fragment_green_mode_password_enter) {

    private val viewBinding by viewBinding(PasswordSetBinding::bind)
    private val viewModel by activityViewModels<GreenModePasswordViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styling runs before the binding block here. Its inset listener reads viewBinding.root,
        // which is valid once the view exists.
        setupWindowStyle()

        with(viewBinding) {
            toolbar.setNavigationOnClickListener(::onNavigationClick)
            editTextView.requestFocus()
            editTextView.setOnPasswordCompleteListener { onPasswordComplete(it) }
        }
    }

    private fun setupWindowStyle() {
        val window = requireActivity().window
        val tranStatusBarColor = 0
        val tranNaviBarColor = 0
        // A colour int of 0 is fully transparent in ARGB, so both bars start see-through.
        WindowStyler.setSystemBars(window, tranStatusBarColor, tranNaviBarColor)

        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets ->
            WindowStyler.setNavigationBarColor(
                requireActivity().window,
                ContextCompat.getColor(App.context, android.R.color.transparent)
            )

            // The status bar top is kept even when hidden. The navigation bar bottom follows its
            // current visibility and is 0 when hidden.
            viewBinding.root.updatePadding(
                top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top,
                bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
        }
    }

    private fun onNavigationClick(view: View) = requireActivity().onBackPressed()

    private fun onPasswordComplete(password: String) {
        // The password is posted without any length or content check. Whatever the input view
        // reports as complete is passed on as is.
        viewModel.showPasswordConfirmEvent.setValue(password)
    }
}
