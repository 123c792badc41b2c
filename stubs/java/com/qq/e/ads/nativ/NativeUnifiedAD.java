// Stand-in for the GDT/YLH ad SDK's NativeUnifiedAD (com.qq.e.ads.nativ; no registry serves the
// SDK). Plain: an ad never fills, so every load reports onNoAD at once.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    public static final int ERROR_NO_AD = 5004;

    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here; the SDK limits loaded video ads to these durations.
     */
    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadData(int count) {
        listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
    }
}
