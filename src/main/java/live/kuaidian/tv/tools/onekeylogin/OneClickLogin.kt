package live.kuaidian.tv.tools.onekeylogin

/**
 * One-tap phone-number login: a thin wrapper over the carrier number-auth SDK (com.mobile.auth),
 * which no registry serves and this build does not have. Plain stand-in: the environment check
 * always finds one-tap login not available, so the app falls back to SMS-code login.
 */
class OneClickLogin {

    /** Re-checks whether one-tap login can be offered; without the carrier SDK it cannot. */
    fun checkEnv(): Boolean = false
}
