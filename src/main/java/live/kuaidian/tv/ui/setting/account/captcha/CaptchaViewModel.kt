package live.kuaidian.tv.ui.setting.account.captcha

import androidx.lifecycle.ViewModel
import live.kuaidian.tv.tools.lifecycle.LiveEvent
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

/**
 * Shared by AccountMobileCaptchaActivity and its fragments: the fragments fire the steps, the
 * activity moves between the screens and sends the requests.
 */
class CaptchaViewModel : ViewModel() {

    // number entered: go to the code screen
    val navigateToMobileCaptchaFragment = TriggerEvent<Boolean>()

    // current number entered (change of number): go to its code screen
    val navigateToVerifyCaptchaFragment = TriggerEvent<Boolean>()

    // code entered for the number to log in with or bind
    val onMobilePasswordInputComplete = TriggerEvent<Boolean>()

    // code entered for the current number
    val onVerifyPasswordInputComplete = TriggerEvent<Boolean>()

    // the code was sent after the image captcha was passed
    val apiRequestCaptchaSuccessEvent = LiveEvent<Boolean>()
}
