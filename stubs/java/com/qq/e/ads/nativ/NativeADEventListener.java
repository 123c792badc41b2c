// Stand-in for the GDT/YLH ad SDK's NativeADEventListener (com.qq.e.ads.nativ; no registry serves
// the SDK): events of a bound native ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
