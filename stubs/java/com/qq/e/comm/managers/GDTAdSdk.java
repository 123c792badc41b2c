// Stand-in for the GDT/YLH ad SDK's GDTAdSdk (com.qq.e.comm.managers; no registry serves the SDK).
// Plain: init succeeds and does nothing; ads never fill.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
