/*
 * Provides a bottom sheet dialog fragment whose dialog calls three hooks. onWindowReady and
 * onDialogCreated run after the dialog's own onCreate. onDialogDismiss runs on the first dismiss
 * after each show. showCount is reset in show and counted up in dismiss, so repeated dismiss calls
 * run the hook only once.
 */
package live.kuaidian.tv.ui.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import live.kuaidian.tv.R

open class BaseDialogFragment : BottomSheetDialogFragment() {
	/**
	 * Counts dismiss calls since the last show. Only the call that finds it at 0 runs
	 * onDialogDismiss.
	 */
	private var showCount = 0

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return object : BottomSheetDialog(requireContext(), theme) {
			override fun onCreate(savedInstanceState: Bundle?) {
				super.onCreate(savedInstanceState)
				val window = window
				if (window != null) {
					onWindowReady(window)
				}
				onDialogCreated(this, savedInstanceState)
			}

			override fun show() {
				showCount = 0
				super.show()
			}

			override fun dismiss() {
				// Example: show sets 0; the first dismiss runs the hook and sets 1; a second
				// dismiss sees 1 and skips the hook.
				if (showCount == 0) {
					onDialogDismiss(this)
				}
				showCount++
				super.dismiss()
			}
		}
	}

	/**
	 * dialog的系统周期不精准,替代方法是onDialogDismiss()
	 */
	@Deprecated(
		"这个系统周期不精准",
		ReplaceWith("onDialogDismiss")
	)
	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
	}

	protected open fun onDialogDismiss(dialog: BottomSheetDialog) {}
	protected open fun onWindowReady(window: Window) {
	}

	protected open fun onDialogCreated(dialog: BottomSheetDialog, savedInstanceState: Bundle?) {}

	/**
	 * This fixed style is what onCreateDialog passes to BottomSheetDialog as theme.
	 */
	override fun getTheme(): Int {
		return R.style.v1_bottom_sheet_dialog
	}
}
