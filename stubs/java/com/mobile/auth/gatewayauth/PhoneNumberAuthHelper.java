// Stand-in for the carrier one-tap number-authentication SDK, which no registry serves: one-tap
// login is never available here and no login token is handed out, so the app offers the SMS-code
// login instead.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginToken(Context context, int timeout) {
    }

    public void quitLoginPage() {
    }
}
