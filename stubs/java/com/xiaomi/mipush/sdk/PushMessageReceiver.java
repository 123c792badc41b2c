// Stand-in for the MiPush SDK's PushMessageReceiver (com.xiaomi.mipush.sdk; no registry serves it).
// Plain: the only broadcast it gets is the register result MiPushClient.registerPush sends when a
// regId was handed in; no push message ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "result_code";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        onReceiveRegisterResult(context, new MiPushCommandMessage(
                intent.getStringExtra(EXTRA_COMMAND), intent.getLongExtra(EXTRA_RESULT_CODE, -1L)));
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
