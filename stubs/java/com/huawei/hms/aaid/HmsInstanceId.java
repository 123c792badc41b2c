// Stand-in for HMS Push's HmsInstanceId (com.huawei.hms.aaid; no registry serves it). Plain: there
// is no HMS core, so getToken returns "" unless a run or test hands a token in with the system
// property "stub.hms.token".
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * Never throws, unlike HMS, whose getToken throws ApiException.
     */
    public String getToken(String appId, String scope) {
        return System.getProperty("stub.hms.token", "");
    }
}
