/*
 * Shows a code-entry screen that checks the typed code against the green-mode password from
 * UserSession. A match sets jumpToHomeEvent on the GreenModePasswordViewModel it shares with the
 * host activity. A mismatch clears the field and shows a snackbar. An ImeHelper installed on the
 * root view keeps the forgot link above the soft keyboard and pads the root for the system bars.
 */
package live.kuaidian.tv.ui.greenmode.password

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import com.google.android.material.snackbar.Snackbar
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ForgotPasswordBinding
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.greenmode.password.dialog.PasswordForgottenDialog
import live.kuaidian.tv.ui.greenmode.password.viewmodel.GreenModePasswordViewModel
import live.kuaidian.tv.view.keyboard.ImeHelper

class GreenModePasswordClosedFragment : BaseFragment(R.layout.fragment_green_mode_password_closed) {
    private val viewBinding by viewBinding(ForgotPasswordBinding::bind)

    /**
     * Scoped to the activity, so events set here reach observers outside this fragment.
     */
    private val viewModel: GreenModePasswordViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowStyler.setSystemBars(requireActivity().window)

        imeHelper.install(rootView = viewBinding.root);

        viewBinding.toolbar.setNavigationOnClickListener {
            onCloseClick()
        }

        // Read once per view creation, so a later change in UserSession is not seen until the view
        // is rebuilt.
        val password = UserSession.getInstance().getGreenModePassword()

        viewBinding.editTextView.requestFocus()
        viewBinding.editTextView.setOnPasswordCompleteListener {
            if (it == password) {
                viewModel.jumpToHomeEvent.setValue("")
            } else {
                // Clearing before the message lets the user retype from an empty field.
                viewBinding.editTextView.clearPassword()
                showMessage(
                        App.context.getString(R.string.green_mode_password_closed_wrong_title)
                )
            }
        }

        viewBinding.forgotView.setOnClickListener {
            onCancelClick()
        }
    }

    private fun onCloseClick() {
        requireActivity().onBackPressed()
    }
    private fun onCancelClick() {
        DialogUtils.showDialog(PasswordForgottenDialog(),PasswordForgottenDialog::class.java, requireActivity().supportFragmentManager);
    }

    private fun showMessage(title: String) {
        val snackbar = Snackbar.make(viewBinding.root, title, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    /**
     * Built lazily on first use in onViewCreated, and its callbacks read viewBinding, so they only
     * work while the view exists.
     */
    private val imeHelper: ImeHelper by lazy {
        ImeHelper(
                callback = object :ImeHelper.ImeListener{
                    // Example: keyboard visible at 800 px with insets available gives a margin of
                    // 800 + dpToPx(30). With the keyboard hidden, the margin is just dpToPx(30).
                    override val softKeyBoardChangeListener: (Boolean, Int) -> Unit = { visible: Boolean, height: Int ->
                        val layoutParams = viewBinding.forgotView.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.bottomMargin = (if (visible && ImeHelper.isWindowInsetAvailable()) height else 0) + ViewUtils.dpToPx(30f)
                        viewBinding.forgotView.layoutParams = layoutParams
                    }
                    override val onApplyWindowInsetsListener: (WindowInsetsCompat) -> Unit = { insets: WindowInsetsCompat ->
                        applyWindowInsets(insets)
                    }
                }
        )
    }

    private fun applyWindowInsets(insets: WindowInsetsCompat) {
        // The transparent navigation bar lets content show behind it, and the padding below keeps
        // views clear of it.
        WindowStyler.setNavigationBarColor(
                requireActivity().window,
                ContextCompat.getColor(App.context, android.R.color.transparent),
        )
        // Status-bar height ignores visibility, so top padding stays fixed. Navigation-bar height
        // uses current insets, so bottom padding drops when that bar is hidden.
        val statusHeight = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
        val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        viewBinding.root.updatePadding(
                top = statusHeight, bottom = navigationBarHeight
        )
    }
}
