/*
 * Handles the IIdentifierListener callback: when an OAID is available it is stored under
 * device_oaid in MmkvStore and uploaded through DeviceApi.updateOaid.
 */
package live.kuaidian.tv.tools.track

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.network.api.DeviceApi
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.security.subscribeQuietly

class OaidReporter : IIdentifierListener {
    override fun OnSupport(isSupport: Boolean, id: IdSupplier?) {
        id ?: return

        try {
            val isSupported = id.isSupported
            // Only the callback's isSupport flag decides whether the oaid is read.
            val oaid = if (isSupport) id.oaid else null

            // save and upload oaid
            if (oaid?.isNotEmpty() == true) {
                MmkvStore.setString("device_oaid", oaid)

                // The upload runs through RxSchedulers.ioToMain and subscribeQuietly, and this
                // callback does not wait for its result.
                DeviceApi.updateOaid(oaid)
                    .compose { RxSchedulers.ioToMain(it) }
                    .subscribeQuietly()
            }
        } catch (ignored: Exception) {
            // ignored
        }
    }
}
