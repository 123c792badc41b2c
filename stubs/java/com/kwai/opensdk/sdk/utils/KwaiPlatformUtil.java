// Stand-in for the Kwai OpenSDK's KwaiPlatformUtil (no registry serves the SDK). Plain: no Kwai app
// is installed, so no package serves a request.
package com.kwai.opensdk.sdk.utils;

import android.content.Context;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class KwaiPlatformUtil {
    public static String getPackageNameByReq(Context context, BaseReq req) {
        return null;
    }
}
