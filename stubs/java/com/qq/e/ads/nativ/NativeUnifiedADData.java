// Stand-in for the GDT/YLH ad SDK's NativeUnifiedADData (com.qq.e.ads.nativ; no registry serves the
// SDK): a loaded native ad. The stand-in never loads one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    String getCTAText();

    int getAdPatternType();

    int getPictureWidth();

    int getPictureHeight();

    boolean isAppAd();

    int getAppStatus();

    int getProgress();

    void setNativeAdEventListener(NativeADEventListener listener);

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
            List<View> clickViews, List<View> directDownloadViews);

    void bindCTAViews(List<View> views);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void resume();

    void destroy();
}
