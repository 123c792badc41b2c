/*
 * Reads device identifiers and network facts for the running app: ABI bitness, Android ID, IMEI, a
 * MAC address and a local IP address. Each result is chosen by SDK level or by walking the network
 * interfaces. The methods share no state and can be called in any order. The MAC and IP lookups
 * catch exceptions and return null.
 */
package li.etc.skycommons.os

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.system.Os
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import java.net.NetworkInterface

@SuppressLint("HardwareIds")
object DeviceInfo {

    /**
     * 判断当前是否支持64位Abi
     *
     * @return 设备是否支持64位Abi
     */
    @JvmStatic
    fun isSupport64Abi(): Boolean {
        // On Marshmallow and later the answer is for the current process. On Lollipop the path of
        // the running executable is checked for "64", with the os.arch property as a fallback.
        // Earlier releases report false.
        var support: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            support = Process.is64Bit()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                support = Os.readlink("/proc/self/exe").contains("64")
            } catch (e: Exception) {
                val osArch = System.getProperty("os.arch")
                support = osArch?.contains("64") == true
            }
        } else {
            support = false
        }
        return support
    }

    /**
     * 获取Android Id
     */
    @JvmStatic
    fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(
            context.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * 获取IMEI，需要权限 `Manifest.permission.READ_PHONE_STATE`
     *
     * @return IMEI
     */
    @JvmStatic
    fun getImei(context: Context): String? {
        // Without READ_PHONE_STATE this returns null before touching TelephonyManager.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val telephonyManager =
            context.applicationContext.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
                    as? TelephonyManager ?: return null
        // After Pie the IMEI is read only when the app has carrier privileges; otherwise the
        // result is null. Oreo through Pie use getImei, and older releases use getDeviceId.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (telephonyManager.hasCarrierPrivileges()) {
                return telephonyManager.imei
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.imei
        } else {
            return telephonyManager.deviceId
        }
        return null
    }

    /**
     * 优先返回 wlan0 的 MAC 地址，其次 eth0；Android 11 及以上返回 null
     */
    @JvmStatic
    fun getMacAddress(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null
        }

        // wlan0 wins: the loop stops at the first non-empty wlan0 address, while an eth0 address
        // is kept only as a fallback.
        var macWlan: String? = null
        var macEth: String? = null

        try {
            val enInterfaces = NetworkInterface.getNetworkInterfaces()
            while (enInterfaces != null && enInterfaces.hasMoreElements()) {
                val iF = enInterfaces.nextElement()
                if (iF.name.equals("wlan0", true)) {
                    macWlan = formatMacAddress(iF.hardwareAddress)
                    if (!macWlan.isNullOrEmpty()) {
                        break
                    }
                } else if (iF.name.equals("eth0", true)) {
                    macEth = formatMacAddress(iF.hardwareAddress)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!macWlan.isNullOrEmpty()) {
            return macWlan
        } else if (!macEth.isNullOrEmpty()) {
            return macEth
        }
        return null
    }

    /**
     * Joins the bytes as uppercase two-digit hex separated by colons, then drops the trailing
     * colon. For example, bytes 0x0A and 0x1B give "0A:1B". An empty array gives an empty string.
     */
    private fun formatMacAddress(macBytes: ByteArray): String {
        val buffer = StringBuilder()
        if (macBytes?.isNotEmpty() == true) {
            for (byte in macBytes) {
                buffer.append(String.format("%02X:", byte))
            }

            if (buffer.isNotEmpty()) {
                buffer.deleteCharAt(buffer.length - 1)
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun getLocalIpAddress(): String? {
        // Returns the host address of the first address, IPv4 or IPv6, that is neither loopback
        // nor link-local, in the order the interfaces are enumerated. An exception is printed and
        // gives null.
        try {
            val nis = NetworkInterface.getNetworkInterfaces()
            while (nis != null && nis.hasMoreElements()) {
                val ips = nis.nextElement().inetAddresses
                while (ips != null && ips.hasMoreElements()) {
                    val ia = ips.nextElement()
                    if (!ia.isLoopbackAddress && !ia.isLinkLocalAddress) {
                        return ia.hostAddress
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 中国移动、中国联通、中国电信的运营商代码（MCC+MNC）
     */
    @JvmField
    val chinaMobileCodes = arrayOf("46000", "46002", "46007", "46008")
    @JvmField
    val chinaUnicomCodes = arrayOf("46001", "46006", "46009")
    @JvmField
    val chinaTelecomCodes = arrayOf("46003", "46005", "46005", "46011")
}
