// Stand-in for the GDT/YLH ad SDK's AdError (com.qq.e.comm.util; no registry serves the SDK): why a
// load brought no ad.
package com.qq.e.comm.util;

/**
 * Unlike the SDK's AdError, which has getErrorCode and getErrorMsg, this stub keeps both values
 * with no getter.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
