// Stand-in for the GDT/YLH ad SDK's DownAPPConfirmPolicy (com.qq.e.ads.cfg; no registry serves the
// SDK): whether an app download asks the user first.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
