// Stand-in for the MiPush SDK's MiPushClient (com.xiaomi.mipush.sdk; no registry serves it). Plain:
// there is no Xiaomi push service, so no regId exists unless a run or test hands one in with the
// system property "stub.mipush.regId"; registerPush then reports it to the app's PushMessageReceiver,
// which keeps it (as does a register result that a run or test hands in, see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class MiPushClient {
    static volatile String regId;

    public static String getRegId(Context context) {
        return regId;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        // appId and appKey are ignored here, while MiPush registers the app with them; only this
        // property decides whether a register result is sent.
        String handedIn = System.getProperty("stub.mipush.regId");
        if (TextUtils.isEmpty(handedIn)) return;
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
                .putExtra(PushMessageReceiver.EXTRA_REG_ID, handedIn);
        context.sendBroadcast(intent);
    }
}
