/*
 * Makes session ids as the decimal string of a SecureRandom int, which may be negative.
 */
package live.kuaidian.tv.tools.track

import java.security.SecureRandom

class SessionProvider : SecureRandom() {
    fun newSession() = nextInt().toString()
}
