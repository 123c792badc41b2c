// Stand-in for the Pangle/CSJ ad SDK's TTAdNative (com.bytedance.sdk.openadsdk; no registry serves
// the SDK). Plain: an ad never fills, so every load reports the no-ad error at once.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    public static final int ERROR_NO_AD = 20001;

    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        listener.onError(ERROR_NO_AD, "no ad");
    }

    /**
     * Timeout ignored; onTimeout never fires here, unlike the SDK on a slow load.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(ERROR_NO_AD, "no ad");
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(java.util.List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
