// Stand-in for the OPPO/Heytap push SDK's ICallBackResultService (com.heytap.msp.push; no registry
// serves it): gets the register result.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
