// Stand-in for the Douyin OpenSDK's BaseResp (no registry serves the SDK): a result from Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
