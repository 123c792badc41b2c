// Stand-in for the Pangle/CSJ ad SDK's TTImage (com.bytedance.sdk.openadsdk; no registry serves the
// SDK): one image of a loaded ad. The stand-in never loads an ad, so none is ever made.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    int getWidth();

    int getHeight();

    boolean isValid();
}
