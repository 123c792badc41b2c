/*
 * Shows a bottom sheet dialog configured through a Builder, which collects settings into a
 * SheetParams. In show(), the Builder creates the dialog, sets its content layout and hands the
 * params to an AppDialogController. bindViews is called only after both the content view and the
 * params are in place. Window layout and soft input mode are applied after binding, and show()
 * comes last.
 */
package li.etc.theme.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.theme.res.ResourceIds
import com.google.android.material.bottomsheet.BottomSheetDialog
import live.kuaidian.tv.R

class ActionSheetDialog(context: Context) : BottomSheetDialog(context, ResourceIds.Styles.actionSheet) {
    /**
     * Initialised while the dialog is constructed. It is null when there is no window, and then
     * every ?. call on it in show() is skipped, so the params are never bound.
     */
    internal val alertController = window?.let { AppDialogController(context, this, it) }

    /**
     * Only text is required; selected defaults to false, and textColor and clickListener default
     * to null.
     */
    data class Item(val text: CharSequence,
                    val selected: Boolean = false,
                    val textColor: Int? = null,
                    val clickListener: (() -> Unit)? = null)

    /**
     * A mutable holder read by the controller. Any field not set by a Builder method keeps the
     * default shown here.
     */
    class SheetParams {
        internal var title: CharSequence? = null
        internal var message: CharSequence? = null
        internal var positiveButtonText: CharSequence? = null
        internal var positiveButtonListener: DialogInterface.OnClickListener? = null
        internal var negativeButtonText: CharSequence? = null
        internal var negativeButtonListener: DialogInterface.OnClickListener? = null
        internal var cancelable = true
        internal var cancelListener: DialogInterface.OnCancelListener? = null
        internal var dismissListener: DialogInterface.OnDismissListener? = null
        internal var items: List<Item>? = null
        internal var itemClickListener: DialogInterface.OnClickListener? = null
        internal var customView: View? = null
        internal var customViewLayoutResId = 0
        internal var customViewSpace = false
        internal var customViewSpaceLeft = 0
        internal var customViewSpaceRight = 0
        internal var customViewSpaceTop = 0
        internal var customViewSpaceBottom = 0
        internal var showCloseButton = false
    }

    /**
     * context may be null. In that case the resource-id setters store null text, and show()
     * returns before creating any dialog.
     */
    class Builder(val context: Context?) {
        val params = SheetParams()
        private var inputMode = 0

        fun setTitle(title: Int): Builder {
            params.title = context?.getText(title)
            return this
        }

        fun setTitle(title: CharSequence?): Builder {
            params.title = title
            return this
        }

        fun setMessage(message: Int): Builder {
            params.message = context?.getText(message)
            return this
        }

        fun setMessageText(message: CharSequence?): Builder {
            params.message = message
            return this
        }

        fun setPositiveButton(textResId: Int,
                              listener: DialogInterface.OnClickListener?): Builder {
            params.positiveButtonText = context?.getText(textResId)
            params.positiveButtonListener = listener
            return this
        }

        /**
         * The label is always R.string.cancel; only the listener is caller-supplied.
         */
        fun setNegativeButton(listener: DialogInterface.OnClickListener?): Builder {
            params.negativeButtonText = context?.getText(R.string.cancel)
            params.negativeButtonListener = listener
            return this
        }

        fun setNotCancelable(): Builder {
            params.cancelable = false
            return this
        }

        /**
         * The view gets [space] padding on every side.
         */
        fun setCustomView(view: View, space: Int): Builder {
            params.customView = view
            params.customViewSpace = true
            params.customViewSpaceLeft = space
            params.customViewSpaceTop = space
            params.customViewSpaceRight = space
            params.customViewSpaceBottom = space
            return this
        }

        fun setItems(items: List<Item>): Builder {
            params.items = items
            return this
        }

        /**
         * Returns Unit rather than the Builder, so it cannot be chained. A value of 0 leaves the
         * window's soft input mode untouched (see show()).
         */
        fun setSoftInputMode(softInputMode: Int) {
            this.inputMode = softInputMode
        }

        fun show() {
            // Without a context there is nothing to show
            val dialog = ActionSheetDialog(context ?: return)

            dialog.setContentView(ResourceIds.Layouts.actionSheet)
            dialog.alertController?.alertParams = this.params

            dialog.setCancelable(this.params.cancelable)
            // Touch-outside cancelling is only turned on for cancelable sheets. A non-cancelable
            // sheet never calls it.
            if (this.params.cancelable) {
                dialog.setCanceledOnTouchOutside(true)
            }

            dialog.setOnCancelListener(this.params.cancelListener)
            dialog.setOnDismissListener(this.params.dismissListener)

            dialog.alertController?.bindViews()
            // Full width, height wrapping the content
            dialog.window?.setLayout(-1, -2)

            if (inputMode != 0) {
                dialog.window?.setSoftInputMode(inputMode)
            }

            dialog.show()
        }

    }
}
