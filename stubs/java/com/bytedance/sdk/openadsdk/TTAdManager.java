// Stand-in for the Pangle/CSJ ad SDK's TTAdManager (com.bytedance.sdk.openadsdk; no registry serves
// the SDK): makes the ad loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
