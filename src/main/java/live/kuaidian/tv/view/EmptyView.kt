/*
 * A frame layout that switches between loading, empty, network-error and content states by
 * toggling three ViewStubs from widget_empty_view, so each placeholder is inflated only the first
 * time its state is shown. Stub layouts come from XML attributes or from setEmptyLayout and
 * setEmptyContent, which must run before the empty state is first shown, because a stub's layout
 * cannot change once it has inflated. Every show method records the state, hides all stubs, then
 * makes at most one visible. The recorded state and network message are saved and restored with
 * the view, and attaching to a window always resets it to loading.
 */
package live.kuaidian.tv.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import live.kuaidian.tv.R

class EmptyView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    private val emptyStub: ViewStub
    private val networkStub: ViewStub
    private val loadingStub: ViewStub
    private var retryListener: (() -> Unit)? = null
    /**
     * Holds one of the STATUS_ constants; it stays 0 until a show method runs, and
     * onRestoreInstanceState maps 0 to hiding everything.
     */
    private var emptyStatus: Int = 0
    /**
     * Last message passed to showNetworkError, kept so it survives save and restore.
     */
    private var networkMessage: String? = null
    /**
     * Set only when the network stub inflates, so it is null before the first network error is
     * shown.
     */
    private var reconnectTextView: TextView? = null

    /**
     * Called with the network-error view right after it inflates, so callers can set up extra
     * parts of it.
     */
    var inflatedListener: ((View) -> Unit)? = null

    /**
     * -1 means no layout was given, and the stub keeps its own layout.
     */
    private var emptyLayoutRes = -1
    private var loadingLayoutRes = -1
    private var networkLayoutRes = -1

    init {
        if (attributeSet != null) {
            val ta =
                context.obtainStyledAttributes(attributeSet, R.styleable.EmptyView)
            // Indexes 0, 1 and 2 hold the empty, loading and network layouts, in that order.
            emptyLayoutRes = ta.getResourceId(0, -1)
            loadingLayoutRes = ta.getResourceId(1, -1)
            networkLayoutRes = ta.getResourceId(2, -1)
            ta.recycle()
        }
        val view = LayoutInflater.from(context).inflate(R.layout.widget_empty_view, this, true)
        emptyStub = view.findViewById<ViewStub>(R.id.stub_empty_view)!!
        networkStub = view.findViewById<ViewStub>(R.id.stub_network_view)!!
        loadingStub = view.findViewById<ViewStub>(R.id.stub_loading_view)!!
        // This runs inside the first VISIBLE call on the network stub, so reconnectTextView exists
        // before showNetworkError writes the message. Tapping reconnect switches to loading before
        // it calls the retry callback, so a callback that reports its result at once replaces the
        // loading state.
        networkStub.setOnInflateListener { _: ViewStub?, inflated: View ->
            reconnectTextView = inflated.findViewById(R.id.reconnect_text)
            inflated.findViewById<View>(R.id.reconnect)?.setOnClickListener {
                showLoading()
                retryListener?.invoke()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            inflatedListener?.invoke(inflated)
        }

        setEmptyLayout(emptyLayoutRes)
        if (loadingLayoutRes != -1) {
            loadingStub.layoutResource = loadingLayoutRes
        }
        if (networkLayoutRes != -1) {
            networkStub.layoutResource = networkLayoutRes
        }
    }

    /**
     * Each attach resets the view to loading, so callers must call a show method after attach to
     * leave it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showLoading()
    }

    /**
     * Replacing the layout also clears any listener set by setEmptyContent, so whichever of the
     * two is called last wins; -1 leaves both the layout and the listener as they are.
     */
    fun setEmptyLayout(@LayoutRes layoutRes: Int): EmptyView {
        if (layoutRes != -1) {
            emptyStub.layoutResource = layoutRes
            // 自定义的emptyLayoutRes没有inflateListener
            emptyStub.setOnInflateListener(null)
        }
        return this
    }

    /**
     * The listener fills the image and title only when the stub inflates, which happens once, so
     * later calls do not change an empty view that is already shown.
     */
    fun setEmptyContent(@DrawableRes image: Int, text: String): EmptyView {
        emptyStub.layoutResource = R.layout.layout_empty_default
        emptyStub.setOnInflateListener { _, inflated ->
            inflated.findViewById<ImageView>(R.id.empty_image_view)!!.setImageResource(image)
            inflated.findViewById<TextView>(R.id.empty_title_view)!!.text = text
        }
        return this
    }

    /**
     * 设置重试监听器
     */
    fun setRetryListener(listener: () -> Unit): EmptyView {
        retryListener = listener
        return this
    }

    /**
     * 根据空内容状态显示对应提示View
     *
     * @param empty 是否显示空内容提示
     */
    fun showEmptyState(empty: Boolean) {
        if (empty) {
            showEmpty()
        } else {
            showContent()
        }
    }

    /**
     * 显示无内容状态
     */
    fun showEmpty() {
        emptyStatus = STATUS_EMPTY
        hideAll()
        // If the layout resource is -1, the state is recorded but nothing is shown.
        if (emptyStub.layoutResource != -1) {
            emptyStub.visibility = View.VISIBLE
        }
    }

    fun showNetworkError(message: String?) {
        emptyStatus = STATUS_NETWORK
        hideAll()
        if (networkStub.layoutResource != -1) {
            networkStub.visibility = View.VISIBLE
            // The message is stored only when the stub can be shown. Making it visible just above
            // inflates it on first use, so the text view is ready here.
            networkMessage = message
            reconnectTextView?.text = message
        }
    }

    /**
     * 显示内容状态，隐藏所有提示View
     */
    fun showContent() {
        emptyStatus = STATUS_CONTENT
        hideAll()
    }

    fun showLoading() {
        emptyStatus = STATUS_LOADING
        hideAll()
        if (loadingStub.layoutResource != -1) {
            loadingStub.visibility = View.VISIBLE
        }
    }

    /**
     * Once a stub has inflated, ViewStub passes these visibility changes on to the inflated view.
     */
    private fun hideAll() {
        loadingStub.visibility = View.GONE
        emptyStub.visibility = View.GONE
        networkStub.visibility = View.GONE
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState()).apply {
            emptyStatus = this@EmptyView.emptyStatus
            showNetWorkMessage = networkMessage
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state == null) {
            super.onRestoreInstanceState(state)
            return
        }
        // The cast assumes the state came from onSaveInstanceState above.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        emptyStatus = savedState.emptyStatus
        // A null saved message keeps the current one.
        networkMessage = savedState.showNetWorkMessage ?: networkMessage
        // Replays the saved state. For example, STATUS_NETWORK with "timeout" calls
        // showNetworkError("timeout"), which inflates the error view and shows that text. Unknown
        // values hide every stub.
        when (emptyStatus) {
            STATUS_CONTENT -> showContent()
            STATUS_NETWORK -> showNetworkError(networkMessage)
            STATUS_EMPTY -> showEmpty()
            STATUS_LOADING -> showLoading()
            else -> hideAll()
        }
    }

    /**
     * writeToParcel writes the status, the flag as 1 or 0, and then the message; the Parcel
     * constructor reads them back in that same order, so the two must change together.
     */
    class SavedState : View.BaseSavedState {
        var emptyStatus: Int = 0
        var showLoadingAsPlaceHolder: Boolean = false
        var showNetWorkMessage: String? = null

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel) : super(source) {
            emptyStatus = source.readInt()
            showLoadingAsPlaceHolder = source.readInt() != 0
            showNetWorkMessage = source.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(emptyStatus)
            out.writeInt(if (showLoadingAsPlaceHolder) 1 else 0)
            out.writeString(showNetWorkMessage)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val STATUS_CONTENT = 1
        const val STATUS_EMPTY = 2
        const val STATUS_NETWORK = 3
        const val STATUS_LOADING = 4
    }
}
