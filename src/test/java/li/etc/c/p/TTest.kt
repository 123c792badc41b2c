/*
 * Checks a round trip on a JSON cookie text. The bytes of the stored Base64 from T.e must not show
 * the value. T.d must give the text back. A second encoding must differ from the first and still
 * read back. A changed byte must make T.d throw GeneralSecurityException.
 */
package li.etc.c.p

import java.security.GeneralSecurityException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTest {

    @Test
    fun storedTicketReadsBackOnlyAsSealed() {
        // As the cookie jar (Base64StringCodec) and the session keep the ticket: Base64 text of T.e.
        val ticket = """{"name":"token","value":"ticket-1"}"""
        val stored = T.bytesToBase64(T.e(ticket.toByteArray()))
        // ISO_8859_1 maps each byte to one character, so a plain copy of the value in the bytes
        // would be found.
        assertFalse(String(T.base64ToBytes(stored), Charsets.ISO_8859_1).contains("ticket-1"))
        assertEquals(ticket, String(T.d(T.base64ToBytes(stored))))

        // A fresh nonce each time; each opens.
        val again = T.bytesToBase64(T.e(ticket.toByteArray()))
        assertNotEquals(stored, again)
        assertEquals(ticket, String(T.d(T.base64ToBytes(again))))

        // also changes the decoded array in place, flipping the lowest bit of its last byte.
        val altered = T.base64ToBytes(stored).also { it[it.size - 1] = (it[it.size - 1].toInt() xor 1).toByte() }
        assertThrows(GeneralSecurityException::class.java) { T.d(altered) }
    }
}
