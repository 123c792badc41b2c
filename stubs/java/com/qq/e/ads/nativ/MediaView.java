// Stand-in for the GDT/YLH ad SDK's MediaView (com.qq.e.ads.nativ; no registry serves the SDK): the
// view a video ad plays in. Layouts hold it, so it is a real FrameLayout.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
