/*
 * Stores one string, int, long and boolean through MmkvStore and reads each back unchanged. It
 * then removes the keys and checks that reads fall back to null for strings and to zero or false
 * for the rest. MMKV must be initialized before the first MmkvStore call, so the test does that
 * first.
 */
package live.kuaidian.tv.connectivity

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MmkvStoreTest {

    @Test
    fun valuesRoundTripAndRemovedKeysFallBackToDefaults() {
        // Must run before any MmkvStore read or write below.
        MMKV.initialize(RuntimeEnvironment.getApplication()) {}

        MmkvStore.setString("debug_domain", "https://api.streaming.example")
        MmkvStore.setInt("privacy_confirm_version", 106)
        MmkvStore.setLong("last_launch_time", 1_700_000_000_000L)
        MmkvStore.setBoolean("green_mode_tips", true)

        assertEquals("https://api.streaming.example", MmkvStore.getString("debug_domain"))
        assertEquals(106, MmkvStore.getInt("privacy_confirm_version"))
        assertEquals(1_700_000_000_000L, MmkvStore.getLong("last_launch_time"))
        assertTrue(MmkvStore.getBoolean("green_mode_tips"))

        // Each key is removed on its own, so the values checked below come from missing keys, not
        // from stored zeros.
        for (key in listOf("debug_domain", "privacy_confirm_version", "last_launch_time", "green_mode_tips")) {
            MmkvStore.remove(key)
        }
        assertNull(MmkvStore.getString("debug_domain"))
        assertEquals(0, MmkvStore.getInt("privacy_confirm_version"))
        assertEquals(0L, MmkvStore.getLong("last_launch_time"))
        assertFalse(MmkvStore.getBoolean("green_mode_tips"))
    }
}
