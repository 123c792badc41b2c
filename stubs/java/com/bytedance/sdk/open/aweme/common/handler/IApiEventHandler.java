// Stand-in for the Douyin OpenSDK's IApiEventHandler (no registry serves the SDK): receives what
// DouYinOpenApi.handleIntent finds in an intent from Douyin.
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
