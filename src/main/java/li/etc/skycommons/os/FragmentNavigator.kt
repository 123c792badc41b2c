/*
 * Wraps one FragmentManager and runs each fragment operation as its own transaction, committed
 * with commitAllowingStateLoss. A FragmentRequest names a container and either a ready Fragment or
 * a class plus ClassLoader. For attach and replace, resolveTag picks the tag, resolveFragment
 * produces the instance, and beginConfiguredTransaction applies animations, primary navigation and
 * back stack before the fragment is added. Every public operation reads requireFragmentManager
 * first, so a null manager or one whose state is saved makes the call fail. Caught exceptions are
 * printed and turned into a false result (true for isFragmentMissing) rather than rethrown.
 */
package li.etc.skycommons.os

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import live.kuaidian.tv.R

/**
 * 导航工具
 * 进行 Fragment 的 replace, attach, detach, remove 等操作
 */
class FragmentNavigator private constructor(private var fragmentManager: FragmentManager?) {

    companion object FragmentNavigatorFactory {

        /**
         * The manager may be null here; that only surfaces later, when an operation reads
         * requireFragmentManager and the call fails.
         */
        @JvmStatic
        fun create(fragmentManager: FragmentManager?): FragmentNavigator {
            return FragmentNavigator(fragmentManager)
        }

        /**
         * The given instance is used as is, and its class name becomes the tag unless a tag is set
         * on the request.
         */
        @JvmStatic
        fun forFragment(@IdRes containerId: Int, fragment: Fragment): FragmentRequest {
            return FragmentRequest(containerId).also {
                it.fragment = fragment
            }
        }

        /**
         * The fragment is only built when attach finds no fragment with the tag, or on every
         * replace unless unique finds one.
         */
        @JvmStatic
        fun forClass(
            @IdRes containerId: Int,
            classLoader: ClassLoader,
            fragmentClass: Class<*>
        ): FragmentRequest {
            return FragmentRequest(containerId).withClass(classLoader, fragmentClass)
        }

    }

    /**
     * The builder methods return the same object so calls can chain; the navigator only reads
     * these fields and never writes them.
     */
    class FragmentRequest(@IdRes val containerViewId: Int) {
        // 直接传入 fragment，或者通过 classLoader + fragmentClass 创建
        internal var fragment: Fragment? = null

        /**
         * Used only when fragment is null: both must be set or resolveFragment throws, while
         * fragmentClass alone is enough for resolveTag.
         */
        internal var classLoader: ClassLoader? = null
        internal var fragmentClass: Class<*>? = null

        // Fragment 的参数
        internal var arguments: Bundle? = null
        // Fragment 的 backStack
        internal var addToBackStack: Boolean = false
        // 是否是 unique fragment
        internal var unique: Boolean = false
        // 是否是 primaryNavigationFragment
        internal var primaryNavigation: Boolean = false
        // Fragment tag
        internal var tag: String? = null

        // Fragment 动画
        internal var animations: IntArray? = null

        // Fragment.Lifecycle.State
        internal var maxLifecycleState: Lifecycle.State? = null

        /**
         * Leaves fragment untouched, and resolveFragment checks fragment first, so a fragment set
         * earlier still wins over this class.
         */
        fun withClass(classLoader: ClassLoader, fragmentClass: Class<*>): FragmentRequest {
            this.classLoader = classLoader
            this.fragmentClass = fragmentClass
            return this
        }

        // 可选的，需要 4 个动画
        fun withAnimations(animations: IntArray): FragmentRequest {
            // Any other length is ignored silently and keeps the previous value, because
            // beginConfiguredTransaction reads indexes 0 to 3 (enter, exit, popEnter, popExit)
            // without a bounds check.
            if (animations.size == 4) {
                this.animations = animations
            }
            return this
        }

    }

    /**
     * Returns the manager only when it exists and has not saved its state; otherwise it throws,
     * and each caller catches this and reports failure.
     */
    @get:Throws(IllegalStateException::class)
    val requireFragmentManager: FragmentManager
        get() {
            return fragmentManager?.takeIf { !it.isStateSaved }
                ?: throw IllegalStateException("FragmentManager isStateSaved!")
        }

    /**
     * Order is a non-empty explicit tag, then the given fragment's class name, then
     * fragmentClass's name. Example: forClass with a class named com.a.Home and no tag yields the
     * tag com.a.Home, the same string removeClass, detachClass and popBackStackTo search for. With
     * none of these set it throws, and the calling operation returns false.
     */
    private fun resolveTag(builder: FragmentRequest): String {
        val tag = builder.tag
        if (!tag.isNullOrEmpty()) {
            return tag
        }
        val fragment = builder.fragment
        if (fragment != null) {
            return fragment.javaClass.name
        }
        val fragmentClass = builder.fragmentClass ?: throw NullPointerException("无法获取 tag")
        return fragmentClass.name
    }

    /**
     * A given fragment keeps its own arguments if it has any, otherwise it gets builder.arguments
     * or an empty Bundle. A class-built fragment always gets builder.arguments or an empty Bundle,
     * so arguments are never null after this.
     */
    private fun resolveFragment(fragmentManager: FragmentManager, builder: FragmentRequest): Fragment {
        val arguments = builder.arguments ?: Bundle()
        val fragment = builder.fragment
        if (fragment != null) {
            if (fragment.arguments == null) {
                fragment.arguments = arguments
            }
        } else {
            val classLoader = builder.classLoader
                ?: throw NullPointerException("没有传入 classLoader")

            val fragmentClass = builder.fragmentClass
                ?: throw NullPointerException("没有传入 fragmentClass")

            return fragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name).also {
                it.arguments = arguments
            }
        }
        return fragment
    }

    /**
     * Opens a transaction carrying the request's optional animations, primary navigation flag and
     * back-stack entry, and leaves the add or replace and the commit to the caller. The animations
     * are set before the caller's operation so that they apply to it.
     */
    private fun beginConfiguredTransaction(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        fragmentTag: String,
        builder: FragmentRequest,
    ): FragmentTransaction {
        return fragmentManager.beginTransaction().also { transaction ->
            builder.animations?.let { anims ->
                transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
            }
            if (builder.primaryNavigation) {
                transaction.setPrimaryNavigationFragment(fragment)
            }
            if (builder.addToBackStack) {
                // The back-stack entry is named by the tag, so popBackStackTo with a class only
                // finds entries whose tag is that class's name.
                transaction.addToBackStack(fragmentTag)
            }
        }
    }

    /**
     * An existing fragment with the resolved tag is reattached in a bare transaction that applies
     * only maxLifecycleState, without animations, back stack or primary navigation. Otherwise a
     * new fragment is added with the full configuration. Returns false only when an exception is
     * caught.
     */
    fun attach(builder: FragmentRequest): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            val tag = resolveTag(builder)
            val fragment = fragmentManager.findFragmentByTag(tag)
            if (fragment != null) {
                fragmentManager.beginTransaction().also {
                    it.attach(fragment)
                    builder.maxLifecycleState?.let { state ->
                        it.setMaxLifecycle(fragment, state)
                    }
                    it.commitAllowingStateLoss()
                }
                return true
            }

            val containerId = builder.containerViewId
            val newFragment = resolveFragment(fragmentManager, builder)

            beginConfiguredTransaction(fragmentManager, newFragment, tag, builder).apply {
                // Add rather than replace, so other fragments already in the container stay in
                // place.
                add(containerId, newFragment, tag)
                builder.maxLifecycleState?.let { state ->
                    setMaxLifecycle(newFragment, state)
                }
                commitAllowingStateLoss()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * With unique set, an existing fragment with the same tag is reused; otherwise a new instance
     * is resolved on each call. The chosen fragment then replaces whatever is in the container,
     * with the full configuration.
     */
    fun replace(builder: FragmentRequest): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            val tag = resolveTag(builder)
            val newFragment = (if (builder.unique) fragmentManager.findFragmentByTag(tag) else null)
                ?: resolveFragment(fragmentManager, builder)

            beginConfiguredTransaction(fragmentManager, newFragment, tag, builder).also { transaction ->
                transaction.replace(builder.containerViewId, newFragment, tag)
                builder.maxLifecycleState?.let { state ->
                    transaction.setMaxLifecycle(newFragment, state)
                }
                transaction.commitAllowingStateLoss()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Looks up by class name, so a fragment added under a custom tag is not found by this call.
     */
    fun removeClass(fragmentClass: Class<*>): Boolean {
        return removeByTag(fragmentClass.name)
    }

    private fun removeByTag(fragmentTagName: String): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            // No fragment under the tag counts as success, and no transaction is started.
            val fragment = fragmentManager.findFragmentByTag(fragmentTagName)
                ?: return true

            fragmentManager.beginTransaction().also {
                it.remove(fragment)
                it.commitAllowingStateLoss()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Finds the fragment by its id or container id; no match also returns true.
     */
    fun removeById(@IdRes fragmentId: Int): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            val fragment = fragmentManager.findFragmentById(fragmentId)
                ?: return true

            fragmentManager.beginTransaction().also {
                it.remove(fragment)
                it.commitAllowingStateLoss()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Detach keeps the fragment in the manager, so a later attach with the same tag finds it and
     * reattaches it instead of creating a new one.
     */
    fun detachClass(fragmentClass: Class<*>): Boolean {
        return detachByTag(fragmentClass.name)
    }

    private fun detachByTag(fragmentTagName: String): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            val fragment = fragmentManager
                .findFragmentByTag(fragmentTagName) ?: return true

            fragmentManager.beginTransaction().also {
                it.detach(fragment)
                it.commitAllowingStateLoss()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Always targets the search_result_container id; an empty container returns true.
     */
    fun detachSearchResults(): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            val fragment = fragmentManager
                .findFragmentById(R.id.search_result_container) ?: return true
            fragmentManager.beginTransaction().also {
                it.detach(fragment)
                it.commitAllowingStateLoss()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Pops back to the entry named by the class name, inclusive so that entry is removed too. The
     * pop is queued rather than run at once, and this method returns nothing, so failures are only
     * printed.
     */
    fun popBackStackTo(fragmentClass: Class<*>) {
        try {
            val fragmentManager = requireFragmentManager
            fragmentManager.popBackStack(fragmentClass.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 立即弹出整个回退栈
    fun popAllBackStackImmediate() {
        try {
            val fragmentManager = requireFragmentManager
            // A null name with the inclusive flag pops every entry, and the Immediate variant
            // finishes the pops before returning.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also returns true when the manager is null or has saved state, because that exception is
     * caught here; callers cannot tell that case from an empty container.
     */
    fun isFragmentMissing(@IdRes containerId: Int): Boolean {
        try {
            val fragmentManager = requireFragmentManager
            val fragment = fragmentManager.findFragmentById(containerId)
            return fragment == null
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }
}
