// Stand-in for the GDT/YLH ad SDK's NativeADUnifiedListener (com.qq.e.ads.nativ; no registry serves
// the SDK): the result of NativeUnifiedAD.loadData.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
