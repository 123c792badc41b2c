// Stand-in for QQ Connect's Tencent (com.tencent.tauth; no registry serves the SDK). Plain: QQ is
// never installed, so every share and login ends in onError (QQ not installed) and no result ever
// comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) return null;
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
        return -1;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    /**
     * Ignores its arguments and always gives false, while the SDK's version hands a returned QQ
     * result to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) listener.onError(new UiError(-6, "还没有安装QQ客户端", null));
    }
}
