/*
 * A dialog that inflates its binding, and both its close view and its done button dismiss it; it
 * starts nothing and returns no result.
 */
package live.kuaidian.tv.ui.greenmode.password.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.binding.GreenModePasswordForgottenBinding
import live.kuaidian.tv.ui.base.BaseDialogFragment

/**
 * 忘记密码
 */
class PasswordForgottenDialog : BaseDialogFragment() {
  private var viewBinding: GreenModePasswordForgottenBinding by viewBinding()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // The binding is assigned here so that onViewCreated can read it to attach the listeners.
    viewBinding = GreenModePasswordForgottenBinding.inflate(inflater)
    return viewBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Allowing state loss lets the dismissal go through even after the host has saved its state.
    viewBinding.closeView.setOnClickListener {
      dismissAllowingStateLoss()
    }
    viewBinding.doneButton.setOnClickListener {
      dismissAllowingStateLoss()
    }
  }
}
