// Stand-in for the GDT/YLH ad SDK's NativeAdContainer (com.qq.e.ads.nativ.widget; no registry
// serves the SDK): the root of a native ad card. Layouts hold it, so it is a real FrameLayout.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
