/*
 * FrameLayout base that shows the loading, empty or error ViewStub, or none of them, according to
 * an integer status from 1 to 5. Subclasses must assign the three stubs before onFinishInflate and
 * implement showCustomStatus and onErrorViewInflated. Status changes come either from the show*
 * methods or, once EmptyStatusDelegate.reconnectWith receives a PageLoader, from that loader's
 * status listener. From that point showEmpty, showError and showContent do nothing. reconnectWith
 * must run before the view tree's lifecycle owner resumes, otherwise the observer throws. The
 * status and error message survive state saving only while the layout is not delegated.
 */
package li.etc.widget.placeholder

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import li.etc.paging.pageloader3.PageLoader
import live.kuaidian.tv.R

/**
 * 根据状态切换加载中、空白、错误占位界面的布局
 */
@Suppress("UNUSED")
abstract class PlaceholderLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    /**
     * Set only by reconnectWith and checked on every resume.
     */
    private var emptyConfigured = false
    /**
     * Set by bindStatusListener and never cleared, so delegation lasts for the life of the view.
     */
    private var delegated = false

    /**
     * 错误的占位界面
     */
    protected lateinit var errorViewStub: ViewStub

    /**
     * 加载中界面
     */
    protected lateinit var loadingViewStub: ViewStub

    /**
     * 空白的占位界面
     */
    protected lateinit var emptyViewStub: ViewStub

    /**
     * 网络重连监听
     */
    var reconnectClickListener: (() -> Unit)? = null
        protected set


    /**
     * 错误信息回调
     */
    protected var errorMessageAction: ((String?) -> Unit)? = null


    /**
     * 当前显示的错误内容
     */
    protected var currentErrorMessage: String? = null

    // 状态：1 加载中，2 错误，3 仅回调错误信息，4 空白，5 内容
    private var emptyStatus = 1

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 确保子类已经初始化了各个 ViewStub
        errorViewStub.inflatedId
        emptyViewStub.inflatedId
        loadingViewStub.inflatedId
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If the view tree has no lifecycle owner, no observer is added and the configuration
        // check never runs.
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(lifecycleObserver)
    }


    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // Runs on each resume while the view is attached. For example, a layout that never
            // calls reconnectWith crashes at the first resume.
            if (!emptyConfigured) {
                throw IllegalArgumentException("emptyView not config yet")
            }
        }
    }


    /**
     * 可以直接显示空，而不会显示进度条
     */
    fun showEmpty() {
        // Once a PageLoader drives the status, manual calls are ignored. The bare string
        // expression has no effect.
        if (delegated) {
            "已通过 build(EmptyStatusDelegate) 观察数据，showEmpty 设置不生效！ 来源 = $this "
            return
        }
        emptyStatus = 4
        applyStatus()
    }

    /**
     * 直接显示错误
     */
    fun showError(errorMsg: String?) {
        if (delegated) {
            "已通过 build(EmptyStatusDelegate) 观察数据，showError 设置不生效！ 来源 = $this "
            return
        }
        emptyStatus = 2
        currentErrorMessage = errorMsg
        applyStatus()
    }


    /**
     * 友情内容内容加载成功得场景
     */
    fun showContent() {
        if (delegated) {
            "已通过 build(EmptyStatusDelegate) 观察数据，showContent 设置不生效！ 来源 = $this "
            return
        }
        emptyStatus = 5
        applyStatus()
    }


    /**
     * 显示加载中界面
     */
    fun showLoading() {
        // Not gated by delegated, so it overrides a loader-driven status until the loader reports
        // again.
        emptyStatus = 1
        applyStatus()
    }

    /**
     * 直接显示自定义状态
     */
    protected abstract fun showCustomStatus(code: Int, errorMsg: String?)


    /**
     * 隐藏所有的View
     */
    private fun hideAllViews() {
        // GONE on a stub that was never inflated does not inflate it. After inflation, ViewStub
        // forwards the visibility to the inflated view.
        loadingViewStub.visibility = GONE
        emptyViewStub.visibility = GONE
        errorViewStub.visibility = GONE
    }


    /**
     * owner matters only for status 3, where it decides whether errorMessageAction receives the
     * message.
     */
    private fun applyStatus(owner: Boolean = true) {

        when (emptyStatus) {
            1 -> {
                hideAllViews()

                // A stub whose layoutResource is 0 has no layout, so that status shows nothing.
                // Making a stub VISIBLE inflates it the first time.
                if (loadingViewStub.layoutResource != 0) {
                    loadingViewStub.visibility = View.VISIBLE
                }
            }
            4 -> {
                hideAllViews()

                if (emptyViewStub.layoutResource != 0) {
                    emptyViewStub.visibility = View.VISIBLE
                }
            }
            2 -> {
                hideAllViews()
                if (errorViewStub.layoutResource != 0) {
                    errorViewStub.visibility = View.VISIBLE
                    // Looks up the inflated view by inflatedId. The root of the error layout must
                    // be a ViewGroup, and onErrorViewInflated runs every time status 2 is applied,
                    // not only on the first inflation.
                    val errorView = findViewById<View>(errorViewStub.inflatedId)
                    onErrorViewInflated(errorView as ViewGroup)
                }
            }
            3 -> {
                hideAllViews()
                if (owner) {
                    errorMessageAction?.invoke(currentErrorMessage)
                }
            }
            5 -> {
                // All placeholders are hidden, leaving the layout's other children as the visible
                // content.
                hideAllViews()
            }
        }
    }

    protected abstract fun onErrorViewInflated(view: ViewGroup)

    /**
     *  限制调用顺序
     *  1. 绑定回调监听
     *  2. 状态观察构造者
     *
     */
    inner class EmptyStatusDelegate {

        // Records that a custom error inflate listener was set. reconnectWith then rejects a
        // reconnect listener.
        private var customInflateSet = false
        @Suppress("KotlinConstantConditions")
        fun showErrorCode(code: Int, message: String): EmptyStatusDelegate {
            // Goes straight to the subclass, bypassing emptyStatus and the delegated check.
            showCustomStatus(code, message)
            return this@EmptyStatusDelegate
        }


        fun setInflateListener(listener: ViewStub.OnInflateListener?): EmptyStatusDelegate {
            if (listener != null) {
                customInflateSet = true
                // Both branches set the same error layout. With a null listener, the two-argument
                // overload leaves any listener already on the stub in place.
                setupViewStub(errorViewStub, R.layout.layout_empty_network_error_video, listener)
            } else {
                setupViewStub(errorViewStub, R.layout.layout_empty_network_error_video)
            }
            return this@EmptyStatusDelegate
        }

        fun setReconnectListener(listener: () -> Unit): EmptyStatusDelegate {
            this@PlaceholderLayout.reconnectClickListener = listener
            return this@EmptyStatusDelegate
        }

        fun reconnectWith(closeStateObserver: PageLoader<*>?) {
            // For example, setInflateListener(l).setReconnectListener { }.reconnectWith(loader)
            // throws here, while the same chain without a custom listener succeeds.
            if (customInflateSet && reconnectClickListener != null) {
                throw IllegalStateException("已自定义 Error 布局的 InflateListener， reconnectClick() 不会生效，需要删除！")
            }
            // Set even when no loader is given, so the resume check passes in manual mode too.
            emptyConfigured = true
            if (closeStateObserver != null) {
                bindStatusListener(closeStateObserver)
            } else {
                // Without a loader, the current status is redrawn (1, loading, until a show call
                // changes it) and later control stays with the show* methods.
                applyStatus(true)
            }
        }
    }


    /**
     * 直接使用 [PageLoader] 来控制空界面的状态
     */
    private fun bindStatusListener(loader: PageLoader<*>) {
        delegated = true
        loader.setStatusListener { newStatue, owner, errorMsg ->
            if (owner || emptyStatus != newStatue) {
                emptyStatus = newStatue
                currentErrorMessage = errorMsg
                applyStatus(!owner)
            } else if (emptyStatus == newStatue) {
                currentErrorMessage = errorMsg
                applyStatus(true)
            }
        }
    }


    override fun onSaveInstanceState(): Parcelable? {
        if (delegated) {
            // Returns the plain superclass state, so no SavedState is written while a loader
            // drives the status.
            return super.onSaveInstanceState()
        }
        return SavedState(super.onSaveInstanceState()).also {
            it.emptyStatus = this.emptyStatus
            it.errorMessage = currentErrorMessage
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (delegated) {
            super.onRestoreInstanceState(state)
            return
        }
        if (state == null) {
            super.onRestoreInstanceState(state)
            return
        }
        // The cast needs state produced by this class's own onSaveInstanceState while it was not
        // delegated.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        this.emptyStatus = savedState.emptyStatus
        // A null saved message keeps the current message instead of clearing it.
        savedState.errorMessage?.let {
            this.currentErrorMessage = it
        }
        applyStatus(true)
    }

    /**
     * 保存状态
     */
    class SavedState : BaseSavedState {
        /**
         * Default 1 matches the layout's initial loading status.
         */
        var emptyStatus: Int = 1
        var isShowLoadingAsPlaceHolder = false
        var errorMessage: String? = null

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The write order (status, flag as 0 or 1, message) must match the read order in the
            // Parcel constructor.
            out.writeInt(emptyStatus)
            out.writeInt(if (isShowLoadingAsPlaceHolder) 1 else 0)
            out.writeString(errorMessage)
        }

        constructor(source: Parcel) : super(source) {
            emptyStatus = source.readInt()
            isShowLoadingAsPlaceHolder = (source.readInt() != 0)
            errorMessage = source.readString()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun describeContents(): Int {
            return 0
        }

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
        @JvmStatic
        protected fun setupViewStub(
            viewStub: ViewStub,
            layoutRes: Int,
            inflateListener: ViewStub.OnInflateListener
        ) {
            // A layoutRes of 0 leaves the stub untouched, including any listener it already has.
            if (layoutRes != 0) {
                viewStub.layoutResource = layoutRes
                viewStub.setOnInflateListener(inflateListener)
            }
        }

        @JvmStatic
        protected fun setupViewStub(viewStub: ViewStub, layoutRes: Int) {
            if (layoutRes != 0) {
                viewStub.layoutResource = layoutRes
            }
        }
    }
}
