/*
 * onRegister's empty body drops both the responseCode and the registerID, so a failed registration
 * produces no callback from here.
 */
package li.etc.push.oppo

import android.content.Context
import com.heytap.msp.push.callback.ICallBackResultService

/**
 * Receives the OPPO push register result. The register id itself is read back from
 * HeytapPushManager.getRegisterID() by PushManager, so a result needs no further handling here.
 */
class OppoCallbackService(context: Context) : ICallBackResultService {

    override fun onRegister(responseCode: Int, registerID: String?) {
    }
}
