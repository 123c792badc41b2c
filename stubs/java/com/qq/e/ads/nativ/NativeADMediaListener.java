// Stand-in for the GDT/YLH ad SDK's NativeADMediaListener (com.qq.e.ads.nativ; no registry serves
// the SDK): the listener bindMediaView takes. The app reacts to no video event, so it declares none.
package com.qq.e.ads.nativ;

public interface NativeADMediaListener {
}
