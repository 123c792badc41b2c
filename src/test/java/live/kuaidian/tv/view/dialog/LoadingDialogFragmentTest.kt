/*
 * Opens the settings screen, then calls show and dismiss back to back without running the main
 * looper between them, so dismiss comes before the dialog is added. Idling the looper must then
 * leave no fragment tagged with the class name.
 */
package live.kuaidian.tv.view.dialog

import android.os.Looper
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.ui.setting.SettingFragment
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The loading dialog that the settings' requests show and close. */
@RunWith(RobolectricTestRunner::class)
class LoadingDialogFragmentTest {

    @Test
    fun aRequestThatEndsBeforeTheDialogWasAddedStillClosesIt() {
        AppDriver.consented()
        val fm = AppDriver.openFragment(SettingFragment::class.java).get().supportFragmentManager
        LoadingDialogFragment.show(fm, false)
        LoadingDialogFragment.dismiss(fm)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag(LoadingDialogFragment::class.java.name))
    }
}
