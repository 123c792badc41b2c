// Stand-in for HMS Push's RemoteMessage (com.huawei.hms.push; no registry serves it): a data message
// and its data string.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString(HmsMessageService.EXTRA_DATA);
    }
}
