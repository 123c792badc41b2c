// Stand-in for the MiPush SDK's PushMessageReceiver (com.xiaomi.mipush.sdk; no registry serves it).
// Plain: there is no Xiaomi push service, so it only gets what a run or test hands in as the
// service's broadcasts: a register result (RECEIVE_MESSAGE with "command", "result_code" and
// "reg_id", which MiPushClient then keeps), a clicked or pass-through message (RECEIVE_MESSAGE with
// "content", and "clicked" true for a click) and an arrived notification (MESSAGE_ARRIVED with
// "content").
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        if (intent.hasExtra(EXTRA_CONTENT)) {
            MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT));
            if (intent.getBooleanExtra(EXTRA_CLICKED, false)) onNotificationMessageClicked(context, message);
            else onReceivePassThroughMessage(context, message);
            return;
        }
        MiPushCommandMessage result = new MiPushCommandMessage(
                intent.getStringExtra(EXTRA_COMMAND), intent.getLongExtra(EXTRA_RESULT_CODE, -1L));
        if ("register".equals(result.getCommand()) && result.getResultCode() == 0L) {
            MiPushClient.regId = intent.getStringExtra(EXTRA_REG_ID);
        }
        onReceiveRegisterResult(context, result);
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
