// Stand-in for the vivo push SDK's PushClient (com.vivo.push; no registry serves it). Plain: the
// push service is present only when a run or test hands in a regId with the system property
// "stub.vivo.regId"; turnOnPush then reports it to the app's OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

public class PushClient {
    private static volatile PushClient instance;
    private final Context context;
    private volatile String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) instance = new PushClient(context);
            }
        }
        return instance;
    }

    public boolean isSupport() {
        return !TextUtils.isEmpty(System.getProperty("stub.vivo.regId"));
    }

    public void initialize() throws VivoPushException {
        if (!isSupport()) throw new VivoPushException("vivo push is not supported");
    }

    public String getRegId() {
        return regId;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!isSupport()) {
            if (listener != null) listener.onStateChanged(101);
            return;
        }
        regId = System.getProperty("stub.vivo.regId");
        if (listener != null) listener.onStateChanged(0);
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
    }
}
