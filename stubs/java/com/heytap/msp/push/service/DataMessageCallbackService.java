// Stand-in for the OPPO/Heytap push SDK's DataMessageCallbackService (com.heytap.msp.push; no
// registry serves it). Plain: no data message ever arrives.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
