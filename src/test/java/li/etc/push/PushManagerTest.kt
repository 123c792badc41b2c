/*
 * Checks how PushManager picks its push type from the device's brand and from what is installed on
 * it. Each case builds a new manager through the non-public Context constructor under a different
 * ShadowBuild brand. One package is installed in Robolectric's package manager for every case, and
 * the system property stub.vivo.regId is set for only one of them.
 */
package li.etc.push

import android.content.Context
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {

    // getInstance keeps the first manager, so each device gets a fresh one.
    private fun pushTypeOn(brand: String): Int {
        ShadowBuild.setBrand(brand)
        // Reflection reaches the declared constructor, and setting isAccessible lets newInstance
        // call it even if it is not public.
        val constructor = PushManager::class.java.getDeclaredConstructor(Context::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(RuntimeEnvironment.getApplication()).pushType
    }

    @Test
    fun vendorFollowsBrandAndFallsBackToXiaomi() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.huawei.hwid"
            versionCode = 30000000
        })
        assertEquals(PushManager.PUSH_TYPE_HUAWEI, pushTypeOn("HUAWEI"))
        // a vivo phone without vivo push goes to Xiaomi, never to Huawei
        assertEquals(PushManager.PUSH_TYPE_XIAOMI, pushTypeOn("vivo"))
        System.setProperty("stub.vivo.regId", "vivo-reg")
        try {
            assertEquals(PushManager.PUSH_TYPE_VIVO, pushTypeOn("vivo"))
        } finally {
            // Cleared in finally so the property never reaches later tests in the same JVM, even
            // when the assertion above fails.
            System.clearProperty("stub.vivo.regId")
        }
    }
}
