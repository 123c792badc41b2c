/*
 * Shows one Fragment per tab in a separate container, detaching the previous fragment instead of
 * hiding it, and marks the matching tab view as activated. Callers call setup first, then addTab
 * for each tab view inside this layout, and can then call setDefaultSelectTabId. A click goes
 * through setCurrentTab(id), which applies the veto and same-tab checks and then calls
 * setCurrentTab(tag). The requested tag is kept in currentTag and applied only while the view is
 * attached; onAttachedToWindow applies the pending or default tab. navigateToFragment builds the
 * transaction and tracks the shown fragment in currentFragmentTag, which is also saved and
 * restored with the view state.
 */
package live.kuaidian.tv.view.tablayout

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.animation.CycleInterpolator
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle

/**
 * Desc：使用 attach/detach 管理 Fragment，不切换可见性，适用于首页。
 */
class HomeFragmentTabHost @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * tabId is both the id of the clickable tab view and the key in tabInfos. The tag combines the
     * class and tabId, so two tabs using the same fragment class still get distinct
     * FragmentManager entries.
     */
    class TabInfo @JvmOverloads constructor(
        val tabId: Int,
        className: Class<*>,
        val args: Bundle?,
        val normalDrawable: Drawable? = null,
        val text: String? = null
    ) {
        val className: String = className.name
        val tag = "tab_host:$className:$tabId"
    }

    private var mFragmentManager: FragmentManager? = null
    /**
     * Keyed by tabId; a second addTab with the same tabId replaces the earlier TabInfo.
     */
    private val tabInfos = SparseArray<TabInfo>()

    @IdRes
    private var mContainerId: Int = 0
    /**
     * While true, onAttachedToWindow skips its initial transaction, and setCurrentTab(tag) only
     * records the tag unless allowStateLoss is set.
     */
    private var hasSavedState = false
    /**
     * Tab changes requested while this is false are only stored in currentTag and are applied by
     * the next onAttachedToWindow.
     */
    private var attached = false

    // 当 hasSavedState 时，是否允许丢失状态
    private var allowStateLoss = false

    // 当前选中的 tag
    private var currentTag: String? = null
    /**
     * Tag of the fragment the last built transaction shows. currentTag can be ahead of it while
     * detached. This is the value persisted in SavedState.
     */
    private var currentFragmentTag: String? = null
    @IdRes
    private var defaultSelectTabId = 0

    /**
     * 当某个 tab 被点击的时候回调
     */
    var tabClickListener: ((View) -> Unit)? = null

    /**
     * 某个 tab 是否允许被点击的回调，未设置时默认允许。
     */
    var allowTabChangedListener: ((Int) -> Boolean)? = null

    /**
     * 当某个 tab 被点击，当前 Fragment 已经是被点击的 tabId 时触发。
     */
    var sameTabClickedListener: ((Int) -> Unit)? = null

    /**
     * 切换 Tab
     */
    var tabChangeListener: ((Int) -> Unit)? = null

    /**
     * 装配容器
     */
    fun setup(fragmentManager: FragmentManager, @IdRes containerId: Int): HomeFragmentTabHost {
        this.mFragmentManager = fragmentManager
        this.mContainerId = containerId
        return this
    }

    /**
     * 添加 TAB
     */
    fun addTab(tabInfo: TabInfo): HomeFragmentTabHost {
        // The tab view must already be a descendant of this layout, or the !! throws.
        findViewById<View>(tabInfo.tabId)!!.setOnClickListener(this)
        tabInfos.append(tabInfo.tabId, tabInfo)
        return this
    }

    /**
     * 设置默认要选中的 tabId
     */
    fun setDefaultSelectTabId(@IdRes selectTabId: Int) {
        this.defaultSelectTabId = selectTabId
    }

    override fun onClick(v: View) {
        // tabClickListener runs after setCurrentTab whether or not the tab changed, including
        // vetoed and same-tab clicks.
        setCurrentTab(v.id)
        tabClickListener?.invoke(v)
    }

    private fun setTabSelected(tab: View, selected: Boolean) {
        if (selected) animateTabPress(tab)
        tab.isActivated = selected
    }

    /**
     * Animate the view to press
     *
     * @param changedView changed view
     */
    private fun animateTabPress(changedView: View?) {
        if (changedView == null) return
        val selectorAnimat =
            ObjectAnimator.ofPropertyValuesHolder(changedView, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.96f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.96f))
        // Half a sine cycle takes the scale from 1.0 down to 0.96 at the midpoint and back to 1.0
        // after 250 ms, so the tab does not stay shrunk.
        selectorAnimat.interpolator = CycleInterpolator(0.5f)
        selectorAnimat.duration = 250
        selectorAnimat.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        attached = true
        if (!hasSavedState) {
            val manager: FragmentManager = this.mFragmentManager ?: return
            // The target is the pending currentTag if set, else the tag of defaultSelectTabId if
            // that id was registered, else null.
            var targetTag =
                if (currentTag.isNullOrEmpty()) if (defaultSelectTabId != 0) tabInfos[defaultSelectTabId]?.tag else null
                else currentTag
            var transaction: FragmentTransaction? = null
            // Other tabs' fragments that are still attached, such as ones the FragmentManager
            // restored, are detached so only the target stays. The transaction is begun only when
            // something needs detaching.
            for (i in 0 until tabInfos.size()) {
                val tabInfo = tabInfos.valueAt(i)
                val fragment = manager.findFragmentByTag(tabInfo.tag)
                if (fragment != null && !fragment.isDetached && tabInfo.tag != targetTag) {
                    if (transaction == null) transaction = manager.beginTransaction()
                    transaction?.detach(fragment)
                }
            }
            // The same transaction is reused, so the detaches and the navigation are committed
            // together. A null result means there is no manager or the target tag matches no tab,
            // and nothing is committed.
            transaction = navigateToFragment(targetTag, transaction)
            // Schedules the commit rather than running it immediately, unlike the synchronous
            // commit used when a tab is clicked.
            transaction?.commitAllowingStateLoss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    fun setCurrentTab(@IdRes tabId: Int) {
        var tabInfo: TabInfo? = null
        for (i in 0 until tabInfos.size()) {
            val info = tabInfos.valueAt(i)
            if (info.tabId == tabId) {
                tabInfo = info
                break
            }
        }
        if (tabInfo == null) return "setCurrentTab 找不到对应 TabInfo，tabId = $tabId".log()
        // Only an explicit false vetoes the switch; a missing listener or true lets it proceed.
        if (allowTabChangedListener?.invoke(tabInfo.tabId) == false) {
            return "setCurrentTab 不允许切换 !allowTabChanged , tabId= $tabId".log()
        }
        // A current fragment removed from outside (teen mode) is no current tab: it is built again.
        if (mFragmentManager?.findFragmentByTag(currentFragmentTag) == null) currentFragmentTag = null
        val currentTabInfo = currentFragmentTag.findTabInfoByTag()
        // Sameness is judged against the fragment actually shown, not currentTag. Re-clicking the
        // shown tab fires sameTabClickedListener and does not rebuild the fragment.
        if (currentTabInfo?.tabId == tabId) {
            sameTabClickedListener?.invoke(tabId)
            return "setCurrentTab 点击相同 tabId , tabId= $tabId".log()
        }
        setCurrentTab(tabInfo.tag)
    }

    private fun setCurrentTab(tag: String) {
        // The tag is stored before the attach and state checks, so a request made while detached
        // is carried out later by onAttachedToWindow.
        currentTag = tag
        if (!attached) return
        if (hasSavedState && !allowStateLoss) return
        // Commits synchronously, so the fragment change is done before the click handling returns.
        navigateToFragment(tag, null)?.commitNowAllowingStateLoss()
    }

    @Suppress("DEPRECATION")
    private fun navigateToFragment(tag: String?, transaction: FragmentTransaction?): FragmentTransaction? {
        // With no manager, or when the tag matches no TabInfo, this returns null without changing
        // any tab view. A passed-in transaction is extended rather than replaced.
        val manager: FragmentManager = this.mFragmentManager ?: return null
        val fragmentTransaction = transaction ?: manager.beginTransaction()
        val tabInfo = tag.findTabInfoByTag() ?: return null
        for (i in 0 until tabInfos.size()) {
            val info = tabInfos.valueAt(i)
            // Every registered tab view is updated, so only the target tab is activated. Each
            // tabId must still resolve to a descendant view, or the !! throws.
            val tab = this.findViewById<View>(info.tabId)!!
            setTabSelected(tab, info.tabId == tabInfo.tabId)
        }

        // 将要显示的 Fragment
        if (this.currentFragmentTag != tabInfo.tag) {
            if (!currentFragmentTag.isNullOrEmpty()) {
                // 之前已经显示了 Fragment，需要 Detach 掉
                val currentFragment = manager.findFragmentByTag(currentFragmentTag)
                if (currentFragment != null) {
                    fragmentTransaction.detach(currentFragment)
                    // 切换 Fragment 的 LifeCycle 到 STARTED
                    fragmentTransaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                    "navigateToTargetFragment detach $currentFragmentTag".log()
                }
            }

            var targetFragment = manager.findFragmentByTag(tabInfo.tag)
            if (targetFragment == null) {
                // 要显示的 Fragment 还没 add 进来，则直接 add
                targetFragment = manager.fragmentFactory.instantiate(context.classLoader, tabInfo.className).apply {
                    // A missing args bundle becomes an empty one, so a newly created tab fragment
                    // never has null arguments.
                    arguments = tabInfo.args ?: Bundle()
                }
                fragmentTransaction.add(mContainerId, targetFragment, tabInfo.tag)
                "navigateToTargetFragment add ${tabInfo.tag}".log()
            } else {
                // 要显示的 Fragment 已经 add 过，直接 attach
                fragmentTransaction.attach(targetFragment)
                "navigateToTargetFragment attach ${tabInfo.tag}".log()
            }

            // 切换 Fragment 的 LifeCycle 到 RESUMED
            fragmentTransaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
            // currentFragmentTag and tabChangeListener update when the transaction is built,
            // before it is committed.
            currentFragmentTag = tabInfo.tag
            tabChangeListener?.invoke(tabInfo.tabId)
        }
        return fragmentTransaction
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        // Only the shown fragment's tag is persisted; currentTag and the two state flags are not.
        savedState.currentFragmentTag = currentFragmentTag
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        if (!state.currentFragmentTag.isNullOrEmpty()) {
            "onRestoreInstanceState 恢复  ${state.currentFragmentTag}".log()
            val savedTabContent = state.currentFragmentTag
            // This goes through the private tag overload. If the view is not attached yet, only
            // currentTag is set and onAttachedToWindow performs the navigation.
            setCurrentTab(savedTabContent!!)
        }
    }

    /**
     * Returns the first TabInfo whose tag equals the receiver; a null or unmatched receiver gives
     * null.
     */
    private fun String?.findTabInfoByTag(): TabInfo? {
        for (i in 0 until tabInfos.size()) {
            val tabInfo = tabInfos.valueAt(i)
            if (tabInfo.tag == this) return tabInfo
        }
        return null
    }

    @Suppress("unused")
    @IdRes
    fun getCurrentTabId(): Int {
        // Reports the requested tab from currentTag, which may differ from the shown fragment
        // while detached; 0 means no tab is requested or the tag is unknown.
        if (currentTag.isNullOrEmpty()) return 0
        return currentTag.findTabInfoByTag()?.tabId ?: 0
    }

    class SavedState : BaseSavedState {

        var currentFragmentTag: String? = null

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Reads in the same order writeToParcel writes: the superclass state first, then the tag
         * string.
         */
        constructor(source: Parcel) : super(source) {
            currentFragmentTag = source.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(currentFragmentTag)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<SavedState?> {
            override fun createFromParcel(source: Parcel): SavedState? {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun isTabEmpty(): Boolean {
        // Stays true until the first addTab call.
        return tabInfos.size() == 0
    }

    private fun String.log() {
        Log.d("HomeFragmentTabHost", this)
    }
}
