// Stand-in for the Douyin OpenSDK's BaseReq (no registry serves the SDK): a request to Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public String callerLocalEntry;

    public abstract int getType();
}
