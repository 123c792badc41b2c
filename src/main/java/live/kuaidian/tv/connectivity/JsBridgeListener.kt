/*
 * Receives bridge actions from JsBridge.dispatchMessage, with one method per supported action
 * name, each given the parsed BridgeAction. Each method runs on whatever thread called
 * dispatchMessage.
 */
package live.kuaidian.tv.connectivity

import live.kuaidian.tv.model.bridge.BridgeAction

interface JsBridgeListener {
    fun navigatorBack(action: BridgeAction)

    fun getConstant(action: BridgeAction)

    fun setUserDefault(action: BridgeAction)

    fun getUserDefault(action: BridgeAction)

    fun getLoginUser(action: BridgeAction)

    fun refreshUserInfo(action: BridgeAction)

    fun refreshUserBalance(action: BridgeAction)

    fun showToasts(action: BridgeAction)

    fun suicide(action: BridgeAction)

    fun login(action: BridgeAction)

    fun share(action: BridgeAction)

    fun trackEvent(action: BridgeAction)

    fun openSharePanel(actionRecord: BridgeAction)

    fun payV2(action: BridgeAction)

    fun mobileBind(action: BridgeAction)

    fun netRequest(action: BridgeAction)
}
