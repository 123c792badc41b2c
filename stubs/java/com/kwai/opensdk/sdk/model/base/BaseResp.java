// Stand-in for the Kwai OpenSDK's BaseResp (no registry serves the SDK): the result of a request.
package com.kwai.opensdk.sdk.model.base;

public class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String command;
    public String transaction;
    public String platform;
}
