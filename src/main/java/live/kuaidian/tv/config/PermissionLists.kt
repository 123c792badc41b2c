/*
 * Groups Android permission names for runtime permission requests.
 */
package live.kuaidian.tv.config

import android.os.Build

object PermissionLists {
    /**
     * Chosen once, when the object loads: API 21 and up asks only for phone state, while older
     * devices also get both storage permissions.
     */
    val NECESSARY_PERMISSIONS: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            arrayOf("android.permission.READ_PHONE_STATE")
        else
            arrayOf(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
            )

    val STORAGE_PERMISSIONS: Array<String> = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
    )

    val LOCATION_PERMISSIONS: Array<String> = arrayOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
    )
}
