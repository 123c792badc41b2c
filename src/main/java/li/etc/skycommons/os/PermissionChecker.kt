/*
 * Checks Android runtime permissions through ContextCompat and reports whether every permission
 * passed in is granted.
 */
package li.etc.skycommons.os

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionChecker {

    companion object {

        /**
         * 权限检查：是否拥有全部所需的权限
         * @return 是否拥有
         */
        @JvmStatic
        fun hasPermissions(context: Context, vararg perms: String): Boolean {
            // Stops at the first permission not granted; with no permissions passed the loop never
            // runs and the result is true.
            for (perm in perms) {
                val denied = (ContextCompat.checkSelfPermission(context, perm)
                        != PackageManager.PERMISSION_GRANTED)
                if (denied) {
                    return false
                }
            }
            return true
        }

    }

}
