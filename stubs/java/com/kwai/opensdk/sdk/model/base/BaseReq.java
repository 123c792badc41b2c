// Stand-in for the Kwai OpenSDK's BaseReq (no registry serves the SDK): a request to the Kwai app.
package com.kwai.opensdk.sdk.model.base;

public abstract class BaseReq {
    public String sessionId;
    public String transaction;
    private String[] platformArray;

    public void setPlatformArray(String[] platformArray) {
        this.platformArray = platformArray;
    }

    public abstract String getCommand();
}
