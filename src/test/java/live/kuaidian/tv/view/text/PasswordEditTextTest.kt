package live.kuaidian.tv.view.text

import android.text.method.PasswordTransformationMethod
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SMS code and the teen-mode password rest on this: the code is handed over once,
 * when it reaches its fixed length, and clearing starts the next attempt empty. The digits show
 * masked.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordEditTextTest {

    @Test
    fun completesAtFixedLengthAndClears() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
        val view = PasswordEditText(context)
        assertTrue(view.transformationMethod is PasswordTransformationMethod)
        val codes = mutableListOf<String>()
        view.setOnPasswordCompleteListener { codes += it }

        view.setText("123")
        assertEquals(emptyList<String>(), codes)
        view.append("45")
        assertEquals(listOf("1234"), codes)
        assertEquals("1234", view.text.toString())

        view.clearPassword()
        assertEquals("", view.text.toString())
        assertEquals(1, codes.size)
    }
}
