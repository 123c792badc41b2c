/*
 * Shows a dropdown popup menu anchored to a view, with one text row per entry in a list that
 * callers fill through setEntities. The popup and its views are built once, when the object is
 * created. Each show call then resizes the row list to the current entries, binds the rows,
 * measures the content and displays it. A tapped row reports its menu id and position to
 * itemClickListener and then closes the popup; every dismissal goes through the popup's dismiss
 * listener to dismissListener.
 */
package li.etc.skywidget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import kotlin.math.absoluteValue

open class SkyWidget(var context: Activity) {
    var itemClickListener: ((Int, Int) -> Unit)? = null // menuId, position
    var dismissListener: (() -> Unit)? = null

    private var dimBackground: Boolean = false
    private var dimAmount: Float = 0.5f
    private var animationStyle: Int = 0
    private val entities: MutableList<PopupMenuEntity> = mutableListOf()

    private lateinit var popupWindow: PopupWindow
    private lateinit var container: ViewGroup
    private var triangleView: TriangleView? = null
    private lateinit var containerLayout: View
    private lateinit var menuLayout: LinearLayoutCompat

    /**
     * Builds the popup with its content view; it starts non-focusable and closes on outside
     * touches, and a dismissal from any source goes to notifyDismiss.
     */
    init {
        popupWindow = PopupWindow(
            LayoutInflater.from(context).inflate(
                getLayoutRes(),
                null
            ), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            isFocusable = false
            setBackgroundDrawable(ColorDrawable())
            isOutsideTouchable = true
            setOnDismissListener {
                notifyDismiss()
            }
        }

        val contentView = popupWindow.contentView
        // The layout must contain the container, container layout and menu group, or the non-null
        // assertions throw; the triangle view is nullable, so layouts from getLayoutRes may leave
        // it out.
        container = contentView.findViewById(R.id.popup_menu_container)!!
        triangleView = contentView.findViewById(R.id.popup_menu_triangle_view)
        containerLayout = contentView.findViewById(R.id.popup_menu_container_layout)!!
        menuLayout = contentView.findViewById(R.id.popup_menu_view_group)!!
    }

    /**
     * Subclasses can supply their own layout, but it must keep the view ids looked up in init.
     */
    protected open fun getLayoutRes(): Int {
        return R.layout.popup_menu_layout
    }

    /**
     * The root view of this layout is cast to AppCompatTextView in show, so it must be one.
     */
    protected open fun getItemLayoutRes(): Int {
        return R.layout.popup_menu_item
    }

    val isShowing: Boolean get() = popupWindow.isShowing

    protected open fun getDefaultTextColor(): ColorStateList {
        return ColorStateList.valueOf(Color.BLACK)
    }

    private fun notifyDismiss() {
        dismissListener?.invoke()
    }

    fun setBackgroundResource(bgResId: Int) {
        containerLayout.setBackgroundResource(bgResId)
    }

    fun setTriangleViewColor(color: Int) {
        triangleView?.setColor(color)
    }

    fun setTriangleViewVisible(visible: Boolean) {
        triangleView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackgroundColor(colorResId: Int) {
        containerLayout.setBackgroundColor(
            ContextCompat.getColor(
                context, colorResId
            )
        )
    }

    fun setDividerDrawable(divider: Int?) {
        menuLayout.dividerDrawable =
            if (divider != null) ContextCompat.getDrawable(context, divider) else null
    }

    /**
     * A null or empty list clears the entries, and the items are copied, so later changes to the
     * caller's list have no effect. The change takes effect on the next show.
     */
    fun setEntities(newEntities: List<PopupMenuEntity>?) {
        entities.clear()
        if (!newEntities.isNullOrEmpty()) {
            entities.addAll(newEntities)
        }
    }

    fun setPopupWindowWidth(width: Int) {
        // Copies the container's current params into new FrameLayout params and replaces only the
        // width, with the height set to wrap content.
        val layoutParams = FrameLayout.LayoutParams(container.layoutParams).apply {
            this.width = width
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
        container.layoutParams = layoutParams
    }

    fun dismiss() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    /**
     * The listener runs before the popup closes, so the dismiss listener fires after the click
     * callback.
     */
    private fun onItemClicked(item: PopupMenuEntity, position: Int, view: View) {
        itemClickListener?.invoke(item.menuId, position)
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    /**
     * Measures the content with unspecified specs to get its natural size, and sets the popup to
     * that size before showing it.
     */
    private fun setView(view: View, anchorView: View) {
        val wA = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val hA = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(wA, hA)
        popupWindow.apply {
            isFocusable = false
            update(0, 0, view.measuredWidth, view.measuredHeight)
            // Right gravity lines the popup up with the anchor's right edge, directly below the
            // anchor.
            PopupWindowCompat.showAsDropDown(this, anchorView, 0, 0, Gravity.TOP or Gravity.RIGHT)
            // The popup is shown while non-focusable, then made focusable, and update() applies
            // that to the window already on screen.
            isFocusable = true
            update()
            // The dim step only runs once the window is showing, because it needs the root view's
            // window layout params.
            if (isShowing && dimBackground) {
                dimBehind(view, dimAmount)
            }
        }
    }

    // Dims the window behind the popup by updating the popup root's window layout params
    private fun dimBehind(contentView: View, dimAmount: Float) {
        val rootView = contentView.rootView
        val windowManager = contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = rootView.layoutParams as WindowManager.LayoutParams
        // Adds the dim flag without clearing the other window flags; dimAmount runs from 0 (no
        // dim) to 1 (fully dark).
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = dimAmount
        windowManager.updateViewLayout(rootView, params)
    }

    fun show(anchorView: View) {
        // A second call while the popup is showing does nothing, so rows are never rebound while
        // they are visible.
        if (isShowing) return
        if (entities.isNotEmpty()) {
            val newItemCount = entities.size;

            val oldItemCount = menuLayout.childCount
            // Reuses the existing rows: with 5 rows and 3 entries, removeViews(3, 2) drops the
            // last two; with 2 rows and 4 entries, two new rows are inflated.
            val changeCount = (newItemCount - oldItemCount).absoluteValue

            if (newItemCount < oldItemCount) {
                menuLayout.removeViews(newItemCount, changeCount)
            } else if (newItemCount > oldItemCount && changeCount > 0) {
                for (i in 0 until changeCount) {
                    val menuItem = LayoutInflater.from(context)
                        .inflate(getItemLayoutRes(), menuLayout, false)
                    menuLayout.addView(
                        menuItem, LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                    )
                }
            }
            if (newItemCount > 0) {
                for (i in 0 until newItemCount) {
                    val item = entities[i]
                    val itemView = menuLayout.getChildAt(i) as AppCompatTextView

                    itemView.text = item.title

                    // TextView's textSize setter takes sp, so the fallback is 14sp.
                    val textSize = item.textSize ?: getDefaultTextSize().toFloat()
                    itemView.textSize = textSize

                    val colorStateList = item.textColor?.let { ColorStateList.valueOf(it) }
                        ?: getDefaultTextColor()
                    itemView.setTextColor(colorStateList)

                    itemView.setCompoundDrawablesWithIntrinsicBounds(
                        item.drawable, null, null, null
                    )

                    // Selection is only set when the entry has a value, so a reused row keeps its
                    // previous selected state when the value is null.
                    item.selected?.let { itemView.isSelected = it }
                    itemView.isClickable = true
                    itemView.setOnClickListener {
                        // The index i becomes the position passed to itemClickListener.
                        onItemClicked(item, i, it)
                    }
                }
            }
        } else {
            menuLayout.removeAllViews()
        }
        // An animation style of 0 leaves the popup's current animation unchanged.
        animationStyle.takeIf { it != 0 }?.let { popupWindow.animationStyle = it }
        setView(popupWindow.contentView, anchorView)
    }

    protected open fun getDefaultTextSize(): Int {
        return 14
    }

    data class PopupMenuEntity @JvmOverloads constructor(
        var menuId: Int,
        var title: String,
        var drawable: Drawable? = null,
        var textColor: Int? = null,
        var textSize: Float? = null,
        var selected: Boolean? = null
    )

}
