// Stand-in for the Pangle/CSJ ad SDK's TTAdConstant (com.bytedance.sdk.openadsdk; no registry
// serves the SDK): the interaction type of an ad that downloads an app.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }
}
