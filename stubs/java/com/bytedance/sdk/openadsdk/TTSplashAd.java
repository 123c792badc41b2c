// Stand-in for the Pangle/CSJ ad SDK's TTSplashAd (com.bytedance.sdk.openadsdk; no registry serves
// the SDK): a loaded splash ad. The stand-in never loads one.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.Map;

public interface TTSplashAd {
    int getInteractionType();

    View getSplashView();

    Map<String, Object> getMediaExtraInfo();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
