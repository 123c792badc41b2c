// Stand-in for the Pangle/CSJ ad SDK's TTFeedAd (com.bytedance.sdk.openadsdk; no registry serves the
// SDK): a loaded feed ad. The stand-in never loads one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.List;

public interface TTFeedAd {
    String getTitle();

    int getInteractionType();

    int getImageMode();

    TTImage getVideoCoverImage();

    List<TTImage> getImageList();

    void setActivityForDownloadApp(Activity activity);

    void destroy();
}
