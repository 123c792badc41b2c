/*
 * Reports whether the running app is a debuggable build by testing the FLAG_DEBUGGABLE bit of its
 * application flags.
 */
package live.kuaidian.tv.config

import android.content.pm.ApplicationInfo
import live.kuaidian.tv.App

object DebugFlags {

    /**
     * A debuggable build (android:debuggable in the manifest).
     */
    @JvmStatic
    fun isDebug(): Boolean = (App.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
