/*
 * Placeholder layout that swaps between empty, loading and network-error content, each held in a
 * view stub whose layout comes from XML attributes or a default. The constructor inflates the
 * stubs into this layout, hands them to the PlaceholderLayout base and registers each through
 * setupViewStub; the error stub also gets a callback that wires its reconnect button.
 * showCustomStatus only matters if it runs before the empty stub inflates, since its image and
 * text are bound from the inflate listener.
 */
package live.kuaidian.tv.view.emptyview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import li.etc.widget.placeholder.PlaceholderLayout
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.WidgetEmptyView2Binding
import live.kuaidian.tv.tools.feedback.Toaster

class EmptyView2 @JvmOverloads constructor(context: Context,
                                           attributeSet: AttributeSet? = null,
                                           defStyleAttr: Int = 0)
    : PlaceholderLayout(context, attributeSet, defStyleAttr) {

    init {
        val binding = WidgetEmptyView2Binding.inflate(LayoutInflater.from(context), this)

        emptyViewStub = binding.emptyViewStub
        loadingViewStub = binding.loadingViewStub
        errorViewStub = binding.errorViewStub

        val styledAttrs = context.obtainStyledAttributes(attributeSet,
            R.styleable.EmptyView2, defStyleAttr, 0)
        // Attributes are read by raw position in the EmptyView2 styleable array, so indices 0, 1
        // and 2 must match the declared order of the empty, loading and error layouts.
        var emptyViewRes = styledAttrs.getResourceId(0, R.layout.layout_empty_default)
        var loadingViewRes = styledAttrs.getResourceId(1, R.layout.layout_empty_loading)
        var networkErrorViewRes = styledAttrs.getResourceId(2, R.layout.layout_empty_network_error)
        styledAttrs.recycle()

        // Non-empty error messages are shown as a toast; null or empty ones are dropped.
        errorMessageAction = { message ->
            if (message.isNullOrEmpty()) {
            } else {
                Toaster.showToast(message)
            }
        }

        setupViewStub(emptyViewStub, emptyViewRes)
        setupViewStub(loadingViewStub, loadingViewRes)
        setupViewStub(errorViewStub, networkErrorViewRes, ::bindErrorView)

    }

    private fun bindErrorView(stub: ViewStub, inflated: View) {
        inflated.findViewById<View>(R.id.reconnect)?.setOnClickListener {
            onReconnectClick()
        }
    }

    private fun onReconnectClick() {
        // Loading is shown before the listener runs, so the retry starts with the progress layout
        // visible.
        showLoading()
        reconnectClickListener?.invoke()
    }

    override fun showCustomStatus(imgResId: Int, tips: String?) {
        emptyViewStub.layoutResource = R.layout.layout_empty_default
        emptyViewStub.setOnInflateListener { stub, inflated -> bindEmptyContent(imgResId, tips, stub, inflated)}
    }

    private fun bindEmptyContent(imgResId: Int,
                                 tips: String?,
                                 stub: ViewStub,
                                 inflated: View) {
        // The !! makes any replacement layout lacking empty_image_view or empty_title_view throw
        // when the stub inflates.
        inflated.findViewById<ImageView>(R.id.empty_image_view)!!.setImageResource(imgResId)
        inflated.findViewById<TextView>(R.id.empty_title_view)!!.text = tips
    }

    override fun onErrorViewInflated(errorView: ViewGroup) {
        // Falls back to the generic network message when no error message is stored.
        errorView.findViewById<TextView>(R.id.reconnect_text)?.text =
            currentErrorMessage ?: context.getString(R.string.empty_network_desc)
    }

}
