/*
 * Runs the second step of password entry. It reads the expected password from the
 * "bundle_password" argument and compares each completed input against it. A match posts the input
 * to the activity-scoped GreenModePasswordViewModel's jumpToHomeEvent. A mismatch clears the field
 * and shows a snackbar. It also makes the system bars transparent and pads the root view by the
 * bar insets.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import com.google.android.material.snackbar.Snackbar
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.PasswordInputBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.greenmode.password.viewmodel.GreenModePasswordViewModel

class GreenModePasswordConfirmFragment : BaseFragment(R.layout.fragment_green_mode_password_confirm) {
    private val viewBinding by viewBinding(PasswordInputBinding::bind)
    private val viewModel by activityViewModels<GreenModePasswordViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the argument, the method returns before the toolbar, window style or input
        // listener are set up, so the screen shows but does not respond.
        val password = arguments?.getString("bundle_password") ?: return

        with(viewBinding) {
            toolbar.setNavigationOnClickListener(::onNavigationClick)
            setupWindowStyle()

            editTextView.requestFocus()
            editTextView.setOnPasswordCompleteListener { str ->
                if (password == str) {
                    // The view model comes from activityViewModels, so this event reaches
                    // observers in the host activity, not only this fragment.
                    viewModel.jumpToHomeEvent.setValue(str)
                } else {
                    // Clearing the field lets the user retry from empty. Without it, the next
                    // completion would not start from fresh input.
                    editTextView.clearPassword()
                    showSnackbar(App.context.getString(R.string.green_mode_password_closed_wrong_title))
                }
            }
        }
    }

    private fun setupWindowStyle() {
        val window = requireActivity().window
        val tranStatusBarColor = 0
        val tranNaviBarColor = 0
        WindowStyler.setSystemBars(window, tranStatusBarColor, tranNaviBarColor)

        // Runs whenever insets are dispatched. The nav bar colour is set again here each time,
        // after the initial setSystemBars call.
        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets ->
            WindowStyler.setNavigationBarColor(
                requireActivity().window,
                ContextCompat.getColor(App.context, android.R.color.transparent)
            )

            // The top padding uses insets ignoring visibility, so the status bar space stays
            // reserved even while that bar is hidden. The bottom uses current navigation bar
            // insets, so it drops to 0 when that bar is hidden.
            viewBinding.root.updatePadding(
                top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top,
                bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
        }
    }

    /**
     * Back on the toolbar goes through the activity's normal back handling.
     */
    private fun onNavigationClick(view: View) = requireActivity().onBackPressed()

    private fun showSnackbar(text: String) {
        Snackbar.make(viewBinding.root, text, Snackbar.LENGTH_SHORT).apply {
            show()
        }
    }

    companion object
}
