/*
 * Shows and removes DialogFragments through a FragmentManager, using a class name as the fragment
 * tag. Both methods that change fragments do nothing when the manager is null or has already saved
 * state.
 */
package li.etc.skycommons.os

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

object DialogUtils {
    /**
     * 显示DialogFragment
     *
     *
     * @param dialogFragment 待显示的DialogFragment
     * @param showWithNow    是否需要立即提交变更
     */
    @JvmStatic
    @JvmOverloads
    fun showDialog(
        dialogFragment: DialogFragment,
        tag: Class<*>,
        manager: FragmentManager?,
        showWithNow: Boolean = false
    ) {
        if (manager?.isStateSaved == false) {
            val fragment = manager.findFragmentByTag(tag.name)
            // An existing fragment under the same tag blocks a second copy, so repeated calls show
            // only one dialog.
            if (fragment == null) {
                val fragmentTransaction: FragmentTransaction = manager.beginTransaction()
                fragmentTransaction.add(dialogFragment, tag.name)
                if (showWithNow) {
                    fragmentTransaction.commitNowAllowingStateLoss()
                } else {
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * 根据标识判断 dialog 是否在显示状态
     */
    @JvmStatic
    fun isDialogShowing(tag: Class<*>, manager: FragmentManager): Boolean {
        // True when any DialogFragment is registered under the tag, whether or not its dialog is
        // visible.
        return manager.findFragmentByTag(tag.name) is DialogFragment
    }

    /**
     * 关闭所有dialog
     */
    @JvmStatic
    fun dismissAllDialogs(manager: FragmentManager?) {
        if (manager?.isStateSaved == false) {
            val dialogFragments = manager.fragments
            // All dialogs are removed in one transaction, and other fragments stay in place.
            val ft = manager.beginTransaction()
            for (fragment in dialogFragments) {
                if (fragment is DialogFragment) {
                    ft.remove(fragment)
                }
            }
            ft.commitAllowingStateLoss()
        }
    }
}
