/*
 * Answers the TT ad SDK's privacy checks from three constructor flags, returning an IMEI captured
 * once at construction and an OAID read from MmkvStore on every call.
 */
package live.kuaidian.tv.tools.feedad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTCustomController
import li.etc.skycommons.os.DeviceInfo
import live.kuaidian.tv.connectivity.MmkvStore

class AdCustomController(
    context: Context,
    private val allowUsePhoneState: Boolean,
    private val allowUseLocation: Boolean,
    private val allowUseStorage: Boolean
) : TTCustomController() {
    /**
     * Read only when phone-state use is allowed; otherwise, and when getImei yields null, it is
     * empty.
     */
    private val devImei = if (allowUsePhoneState) DeviceInfo.getImei(context).orEmpty() else ""

    override fun isCanUseLocation(): Boolean = allowUseLocation

    override fun getDevImei(): String = devImei

    override fun isCanUseWifiState(): Boolean = allowUsePhoneState

    override fun isCanUseWriteExternal(): Boolean = allowUseStorage

    override fun isCanUsePhoneState(): Boolean = false

    override fun getDevOaid(): String = MmkvStore.getString("device_oaid").orEmpty()
}
