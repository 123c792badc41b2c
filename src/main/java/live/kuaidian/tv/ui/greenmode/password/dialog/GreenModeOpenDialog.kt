/*
 * A dialog that inflates its binding in onCreateView and wires three views in onViewCreated. Close
 * and done only dismiss it, while the open view starts GreenModeFragment from the host activity
 * and then dismisses.
 */
package live.kuaidian.tv.ui.greenmode.password.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.binding.GreenModeOpenBinding
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.greenmode.password.GreenModeFragment

/**
 * 打开了 青少年模式
 */
class GreenModeOpenDialog : BaseDialogFragment() {
  /**
   * Assigned in onCreateView and read in onViewCreated, so the binding must be inflated before any
   * listener is attached.
   */
  private var viewBinding: GreenModeOpenBinding by viewBinding()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    viewBinding = GreenModeOpenBinding.inflate(inflater)
    return viewBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewBinding.closeView.setOnClickListener {
      dismissAllowingStateLoss()
    }
    viewBinding.doneButton.setOnClickListener {
      dismissAllowingStateLoss()
    }
    viewBinding.openView.setOnClickListener {
      // requireActivity is called while the dialog is still attached, because it throws when there
      // is no host activity.
      GreenModeFragment.start(requireActivity())
      dismissAllowingStateLoss()
    }
  }

  companion object
}
