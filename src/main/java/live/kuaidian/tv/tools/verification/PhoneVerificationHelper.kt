/*
 * Wraps a phone-number auth helper that is created with this object and forwards the helper's
 * environment check to the listener. Each checkAvailability call reports the current result
 * through onVisibilityChanged, which is the only listener method this class calls.
 */
package live.kuaidian.tv.tools.verification

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * Checks whether one-tap phone login is available and reports it to the landing screen, which
 * shows the one-tap button or the SMS-code login; the token arrives through [PhoneVerificationListener].
 */
class PhoneVerificationHelper(private val listener: PhoneVerificationListener, private val type: Int) {

    val authHelper = PhoneNumberAuthHelper()

    fun checkAvailability() {
        listener.onVisibilityChanged(authHelper.checkEnvAvailable())
    }

    interface PhoneVerificationListener {
        fun onVisibilityChanged(visible: Boolean)

        fun onTokenReceived(token: String)
    }
}
