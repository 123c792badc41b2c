/*
 * Shows a role's name and description in a bottom sheet, reading the role from a JSON string
 * stored in the fragment arguments under "bundle_json". If parsing throws or yields null, the
 * dialog dismisses itself before any view setup runs. Otherwise it fills in the views and wires
 * the close button. A layout listener on the sheet's coordinator resizes the sheet on every layout
 * pass so it leaves a fixed gap at the top.
 */
package live.kuaidian.tv.ui.role.detail.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CloseDescNameBinding
import live.kuaidian.tv.model.collection2.CollectionRole

class RoleDetailDescDialog : BottomSheetDialogFragment() {

    private val viewBinding: CloseDescNameBinding by viewBinding(CloseDescNameBinding::bind)
    /**
     * Gap in pixels kept above the sheet, read once from the application context when the fragment
     * is constructed.
     */
    private val spaceOffset = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_48)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_role_detail_desc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = requireArguments()
        // A parse exception, or a null result that requireNotNull turns into an exception,
        // dismisses the dialog and returns, so the binding code below never runs without a role.
        val role: CollectionRole = try {
            requireNotNull(JSON.parseObject(bundle.getString("bundle_json"), CollectionRole::class.java))
        } catch (e: Exception) {
            dismissAllowingStateLoss()
            return
        }

        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        val dialog = requireDialog() as BottomSheetDialog

        val coordinator = dialog.delegate.findViewById<ViewGroup>(R.id.coordinator)
        if (coordinator != null) {
            val bottomSheet = dialog.delegate.findViewById<ViewGroup>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                // Size the sheet to the coordinator height minus a fixed top gap
                coordinator.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
                    val bottomSheetHeight = bottom - top - spaceOffset
                    // For example, a 1920 px coordinator with a 144 px offset gives a 1776 px
                    // sheet; this is recomputed on every layout change, so it follows rotation or
                    // resizing.
                    val layoutParams = bottomSheet.layoutParams
                    layoutParams.height = bottomSheetHeight
                    bottomSheet.layoutParams = layoutParams

                    // Matching the peek height to the sheet height makes the collapsed state show
                    // the whole sheet.
                    dialog.behavior.peekHeight = bottomSheetHeight
                }
            }
        }

        viewBinding.closeView.setOnClickListener { dismissAllowingStateLoss() }
        viewBinding.nameView.text = role.name
        viewBinding.descView.text = role.desc
    }

    companion object
}
