// Stand-in for the Kwai OpenSDK's IKwaiAPIEventListener (no registry serves the SDK): gets each result.
package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

public interface IKwaiAPIEventListener {
    void onRespResult(BaseResp resp);
}
