// Stand-in for the Pangle/CSJ ad SDK's TTAdSdk (com.bytedance.sdk.openadsdk; no registry serves the
// SDK). Plain: init always succeeds; the ad manager it hands out never fills an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static volatile boolean initSuccess;

    private TTAdSdk() {
    }

    /**
     * Ignores config and never calls fail; the SDK's init can fail.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        if (callback != null) callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
