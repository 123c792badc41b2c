/*
 * Fills an action-sheet dialog window from the dialog's SheetParams and routes its clicks.
 * bindViews finds each section view, shows or hides the title, message, item list, custom view and
 * button panel, and wires the buttons. alertParams must be assigned and the window's content set
 * before bindViews runs, since every lookup is forced non-null. Button taps post a listener
 * message and then a dismiss message to DialogHandler on the main looper, so the listener runs
 * before the dismiss. List item taps are handled inside ItemAdapter, which calls a listener and
 * dismisses the dialog directly.
 */
package li.etc.theme.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crucio.theme.R
import java.lang.ref.WeakReference
import li.etc.skywidget.button.SkyStateButton
import etc.theme.button.AppStyleButton

internal class AppDialogController(private val context: Context, private val dialog: ActionSheetDialog, private val window: Window) {

    /**
     * Lateinit, so reading it before the owner assigns it throws; bindViews reads it throughout.
     */
    lateinit var alertParams: ActionSheetDialog.SheetParams

    private lateinit var titleView: TextView
    private lateinit var messageLayout: View
    private lateinit var messageView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var customLayout: FrameLayout

    private lateinit var buttonPanel: View
    private lateinit var positiveButton: AppStyleButton
    private lateinit var negativeButton: TextView
    private lateinit var buttonSpace: View

    /**
     * Posts button results on the main thread; the handler holds the dialog only through a weak
     * reference for listener callbacks.
     */
    private val handler = DialogHandler(dialog)

    init {
        // Runs at construction, before any content is set, because window features must be
        // requested before setContentView.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun bindViews() {
        titleView = window.findViewById(R.id.app_dialog_title_view)!!

        messageLayout = window.findViewById(R.id.app_dialog_message_layout)!!
        messageView = window.findViewById(R.id.app_dialog_message_view)!!

        recyclerView = window.findViewById(R.id.app_dialog_recycler_view)!!

        customLayout = window.findViewById(R.id.app_dialog_custom_layout)!!

        buttonPanel = window.findViewById(R.id.app_dialog_button_panel)!!
        positiveButton = window.findViewById(R.id.app_dialog_button_positive)!!
        negativeButton = window.findViewById(R.id.app_dialog_button_negative)!!
        buttonSpace = window.findViewById(R.id.app_dialog_button_space)!!

        // title
        alertParams.title.let {
            // A null or empty title hides the title view entirely.
            if (!it.isNullOrEmpty()) {
                titleView.visibility = View.VISIBLE
                titleView.text = alertParams.title
            } else {
                titleView.visibility = View.GONE
            }
        }

        // message
        val message = alertParams.message
        if (!message.isNullOrEmpty()) {
            val messageSpace = context.resources.getDimensionPixelSize(R.dimen.app_dialog_title_message_spacing)

            val spacingParams = messageLayout.layoutParams as ViewGroup.MarginLayoutParams
            // Without a title, the message gets twice the spacing dimension as its top margin, so
            // a spacing of 8px gives 16px; with a title the margin is 0.
            if (titleView.visibility == View.GONE) {
                spacingParams.topMargin = 2 * messageSpace
            } else {
                spacingParams.topMargin = 0
            }
            // Reassigning layoutParams makes the view request a new layout so the changed margin
            // is applied.
            messageLayout.layoutParams = spacingParams
            messageLayout.visibility = View.VISIBLE
            messageView.text = alertParams.message
        } else {
            messageLayout.visibility = View.GONE
        }

        // items, only shown when there is no message
        val items = alertParams.items

        // A non-empty message takes precedence, so items are hidden whenever a message is shown,
        // even if items were given.
        if (!items.isNullOrEmpty() && message.isNullOrEmpty()) {
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = ItemAdapter(dialog, items, alertParams.itemClickListener)
        } else {
            recyclerView.visibility = View.GONE
        }

        // custom view
        val customViewResId = alertParams.customViewLayoutResId
        val customView = alertParams.customView

        // A supplied view wins over a layout id; an id of 0 means no layout, and with neither the
        // frame is hidden.
        val view = when {
            customView != null -> customView
            customViewResId != 0 -> LayoutInflater.from(context).inflate(customViewResId, customLayout, false)
            else -> null
        }

        view?.let {
            customLayout.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Padding is applied only when customViewSpace is set; otherwise the frame keeps its
            // layout padding.
            if (alertParams.customViewSpace) {
                customLayout.setPadding(alertParams.customViewSpaceLeft, alertParams.customViewSpaceTop, alertParams.customViewSpaceRight, alertParams.customViewSpaceBottom)
            }
            customLayout.visibility = View.VISIBLE
        } ?: run {
            customLayout.visibility = View.GONE
        }

        // buttons
        positiveButton.setOnClickListener(this::onPositiveClick)
        // Listeners are attached even to buttons that end up hidden.
        negativeButton.setOnClickListener(this::onNegativeClick)

        val showPositive = !alertParams.positiveButtonText.isNullOrEmpty()
        val showNegative = !alertParams.negativeButtonText.isNullOrEmpty()

        // A button shows only when its text is non-empty. The spacer is visible only when both
        // buttons are shown, and the positive button gets style 1 only when it stands alone.
        when {
            showPositive && showNegative -> {
                buttonPanel.visibility = View.VISIBLE
                buttonSpace.visibility = View.VISIBLE
                positiveButton.visibility = View.VISIBLE
                negativeButton.visibility = View.VISIBLE
                positiveButton.text = alertParams.positiveButtonText
                negativeButton.text = alertParams.negativeButtonText
            }

            showPositive -> {
                buttonPanel.visibility = View.VISIBLE
                buttonSpace.visibility = View.GONE
                positiveButton.setStyle(1)
                positiveButton.visibility = View.VISIBLE
                negativeButton.visibility = View.GONE
                positiveButton.text = alertParams.positiveButtonText
            }

            showNegative -> {
                buttonPanel.visibility = View.VISIBLE
                buttonSpace.visibility = View.GONE
                positiveButton.visibility = View.GONE
                negativeButton.visibility = View.VISIBLE
                negativeButton.text = alertParams.negativeButtonText
            }

            else -> {
                buttonPanel.visibility = View.GONE
            }
        }
    }

    private fun onPositiveClick(view: View) {
        sendButtonResult(DialogInterface.BUTTON_POSITIVE, alertParams.positiveButtonListener)
    }

    private fun onNegativeClick(view: View) {
        sendButtonResult(DialogInterface.BUTTON_NEGATIVE, alertParams.negativeButtonListener)
    }

    /**
     * The listener message uses the DialogInterface constant (-1 or -2) as its what, so it cannot
     * clash with the dismiss code 1. Both messages queue on the same looper, so the listener runs
     * before the dismiss, and the dismiss is sent even when there is no listener.
     */
    private fun sendButtonResult(buttonType: Int, listener: DialogInterface.OnClickListener?) {
        listener?.let {
            val message = handler.obtainMessage(buttonType, it)
            message.sendToTarget()
        }

        // what = 1 asks the handler to dismiss the dialog
        handler.obtainMessage(1, dialog).sendToTarget()
    }

    /**
     * Binds sheet items to list rows; the shared listener, when given, overrides each item's own
     * click lambda.
     */
    private class ItemAdapter(private val dialog: ActionSheetDialog, private val items: List<ActionSheetDialog.Item>, private val listener: DialogInterface.OnClickListener?) : RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.app_dialog_list_item, parent, false)
            return ItemViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The row layout's root must be a SkyStateButton, or this cast throws.
            val itemView = holder.itemView as SkyStateButton
            val item = items[position]
            itemView.text = item.text

            if (item.textColor != null) {
                itemView.setTextColor(item.textColor)
            }

            itemView.isSelected = item.selected
            itemView.setOnClickListener { v -> onItemClick(holder, item, v) }
        }

        /**
         * The position comes from adapterPosition at tap time, not from bind time. Unlike the
         * buttons, the dismiss here runs synchronously right after the callback.
         */
        private fun onItemClick(holder: ItemViewHolder, item: ActionSheetDialog.Item, v: View?) {
            if (listener != null) {
                listener.onClick(dialog, holder.adapterPosition)
            } else {
                item.clickListener?.let {
                    it()
                }
            }
            dialog.dismiss()
        }

    }

    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class DialogHandler(dialog: DialogInterface) : Handler(Looper.getMainLooper()) {

        /**
         * get() returns null once the dialog has been collected, and that null is then passed to
         * the listener.
         */
        private val dialogRef = WeakReference<DialogInterface>(dialog)

        override fun handleMessage(msg: Message) {

            when (msg.what) {

                DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL -> {
                    // A message with a button code must carry an OnClickListener as obj, or this
                    // cast throws.
                    val listener = msg.obj as DialogInterface.OnClickListener
                    listener.onClick(dialogRef.get(), msg.what)
                }

                // dismiss request
                1 -> {
                    // For the dismiss code, obj must be the dialog itself, as sendButtonResult
                    // supplies.
                    val dialog = msg.obj as DialogInterface
                    dialog.dismiss()
                }

            }

        }

    }

}
