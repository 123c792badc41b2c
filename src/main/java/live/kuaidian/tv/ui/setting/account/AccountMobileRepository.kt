/*
 * Shared state for the mobile account steps; type comes from the bundle_type extra, defaulting to
 * 0.
 */
package live.kuaidian.tv.ui.setting.account

import android.content.Intent

class AccountMobileRepository(intent: Intent) {
    var mobileValue: String? = null
    var verifyCode: String? = null
    var token: String? = null
    var type = intent.getIntExtra("bundle_type", 0)

    companion object
}
