/*
 * Sends one click event for each login option: phone captcha, phone auth, Weixin and QQ. Each
 * method only names its event and calls track with no properties.
 */
package live.kuaidian.tv.tools.track

import etc.unicorn.UnicornTracker

object LoginTrack {

    @JvmStatic
    fun reportPhoneCaptchaClick() {
        val event = "LoginPhoneCaptchaClick"
        UnicornTracker.getInstance().track(event)
    }

    @JvmStatic
    fun reportPhoneAuthClick() {
        val event = "LoginPhoneAuthClick"
        UnicornTracker.getInstance().track(event)
    }

    @JvmStatic
    fun reportWeixinLoginClick() {
        val event = "LoginWeixinClick"
        UnicornTracker.getInstance().track(event)
    }

    @JvmStatic
    fun reportQqLoginClick() {
        val event = "LoginQQClick"
        UnicornTracker.getInstance().track(event)
    }
}
