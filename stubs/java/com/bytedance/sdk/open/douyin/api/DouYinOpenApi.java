// Stand-in for the Douyin OpenSDK's DouYinOpenApi (no registry serves the SDK). Plain: no Douyin
// app is ever installed, so nothing is shared and no intent carries a Douyin result.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public boolean isAppInstalled() {
        return false;
    }

    public boolean isAppSupportShareToPublish() {
        return false;
    }

    public boolean isFileProviderSupported() {
        return false;
    }

    public boolean share(Share.Request request) {
        return false;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        return false;
    }
}
