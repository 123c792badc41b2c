// Stand-in for the OPPO/Heytap push SDK's CompatibleDataMessageCallbackService (com.heytap.msp.push;
// no registry serves it). Plain: no data message ever arrives.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
