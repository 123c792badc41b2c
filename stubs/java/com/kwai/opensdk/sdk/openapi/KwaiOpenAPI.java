// Stand-in for the Kwai OpenSDK's KwaiOpenAPI (no registry serves the SDK). Plain: the Kwai app is
// never installed, so every request is answered with error -1005 (app not installed).
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

import java.util.UUID;

public class KwaiOpenAPI {
    private final String openAPISessionId = UUID.randomUUID().toString();
    private OpenSdkConfig openSdkConfig;
    private IKwaiAPIEventListener listener;

    public KwaiOpenAPI(Context context) {
    }

    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.openSdkConfig = config;
    }

    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        this.listener = listener;
    }

    public void removeKwaiAPIEventListerer() {
        this.listener = null;
    }

    public String getOpenAPISessionId() {
        return openAPISessionId;
    }

    public boolean isAppSupportUri(Context context, BaseReq req) {
        return false;
    }

    public boolean sendReq(BaseReq req, Activity activity) {
        if (listener != null) {
            BaseResp resp = new BaseResp();
            resp.errorCode = -1005;
            resp.errorMsg = "kwai app not installed";
            resp.command = req.getCommand();
            resp.transaction = req.transaction;
            listener.onRespResult(resp);
        }
        return false;
    }
}
