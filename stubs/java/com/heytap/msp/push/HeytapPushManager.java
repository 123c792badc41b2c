// Stand-in for the OPPO/Heytap push SDK's HeytapPushManager (com.heytap.msp.push; no registry
// serves it). Plain: the push service is present only when a run or test hands in a register id
// with the system property "stub.heytap.registerId"; register then reports that id.
package com.heytap.msp.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static volatile String registerID;

    /**
     * Empty here, unlike the SDK, which sets itself up in init.
     */
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        return !TextUtils.isEmpty(System.getProperty("stub.heytap.registerId"));
    }

    public static String getRegisterID() {
        return registerID;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!isSupportPush()) return;
        registerID = System.getProperty("stub.heytap.registerId");
        if (callback != null) callback.onRegister(0, registerID);
    }
}
