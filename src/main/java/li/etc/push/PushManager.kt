/*
 * Chooses one vendor push channel per device when the singleton is first built, stores it in
 * pushType, and routes registration and token lookup through that channel. The vivo and oppo
 * branches require both a brand match and a supported SDK, and the Huawei branch requires the
 * com.huawei.hwid package; in every other case the Xiaomi client is used. Callers get the shared
 * instance from getInstance, call registerPush with it, and then read the token through getRegId,
 * which can return null.
 */
package li.etc.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.vivo.push.PushClient
import com.vivo.push.util.VivoPushException
import com.xiaomi.mipush.sdk.MiPushClient
import li.etc.push.huawei.HuaweiTokenManager
import li.etc.push.oppo.OppoCallbackService
import java.util.Locale

class PushManager private constructor(context: Context) {

    private val appContext: Context = context.applicationContext

    val pushType: Int
    /**
     * This runs after appContext is assigned, since appContext is declared above this block; the
     * oppo and Huawei checks read this.appContext.
     */
    init {
        // A null BRAND becomes "", which matches no branch. Lowercasing with Locale.ENGLISH makes
        // a brand such as "OPPO" match "oppo" whatever the default locale is.
        val brand = Build.BRAND ?: ""
        var type = PUSH_TYPE_XIAOMI
        // The branches are exclusive, so a vivo-branded device whose client is unsupported stays
        // on Xiaomi and is never checked for Huawei.
        when {
            brand.lowercase(Locale.ENGLISH).contains("vivo") -> {
                val vivoClient = PushClient.getInstance(context)
                if (vivoClient.isSupport) {
                    try {
                        // If initialize throws VivoPushException, type keeps its Xiaomi default.
                        vivoClient.initialize()
                        type = PUSH_TYPE_VIVO
                    } catch (e: VivoPushException) {
                    }
                }
            }
            brand.lowercase(Locale.ENGLISH).contains("oppo") -> {
                var isSupport = false
                // Below KitKat, Heytap is never initialized, isSupport stays false, and the type
                // stays Xiaomi.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    HeytapPushManager.init(this.appContext, false)
                    if (HeytapPushManager.isSupportPush()) {
                        isSupport = true
                    }
                }
                if (isSupport) {
                    type = PUSH_TYPE_OPPO
                }
            }
            this.isHuaweiAvailable() -> type = PUSH_TYPE_HUAWEI
        }
        this.pushType = type
    }

    /**
     * 获取注册 Token
     */
    fun getRegId(): String? = when (pushType) {
        // Each branch reads the token from the same SDK that registerPush used for that type.
        PUSH_TYPE_VIVO -> PushClient.getInstance(appContext).regId
        PUSH_TYPE_OPPO -> HeytapPushManager.getRegisterID()
        PUSH_TYPE_HUAWEI -> HuaweiTokenManager.getInstance().token
        else -> MiPushClient.getRegId(appContext)
    }

    /**
     * 设备是否支持华华push服务
     */
    private fun isHuaweiAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false
        }
        return try {
            // If the package is not installed, getPackageInfo throws; the exception is caught and
            // the method returns false. An installed package with a versionCode below 30000000
            // also gives false.
            val apk = appContext.packageManager.getPackageInfo("com.huawei.hwid", PackageManager.GET_META_DATA)
            apk != null && apk.versionCode >= 30000000
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads the system notification setting on every access instead of caching it.
     */
    val isAllowPush: Boolean get() = NotificationManagerCompat.from(appContext).areNotificationsEnabled()

    companion object {

        /**
         * 小米推送
         */
        const val PUSH_TYPE_XIAOMI = 0x00000000

        /**
         * vivo推送
         */
        const val PUSH_TYPE_VIVO = 0x00000001

        /**
         * oppo推送
         */
        const val PUSH_TYPE_OPPO = 0x00000002

        /**
         * 华为推送
         */
        const val PUSH_TYPE_HUAWEI = 0x00000003

        // Volatile makes the instance written inside the lock visible to threads that read it on
        // the unlocked fast path.
        @Volatile
        private var mInstance: PushManager? = null

        @JvmStatic
        fun getInstance(appContext: Context): PushManager {
            // Double-checked locking: the second read inside synchronized stops two threads from
            // both constructing an instance. Only the context given on the first call is used, and
            // later arguments are ignored.
            var manager = mInstance
            if (manager == null) {
                synchronized (this) {
                    manager = mInstance
                    if (manager == null) {
                        manager = PushManager(appContext)
                        mInstance = manager
                    }
                }
            }
            // On every path, manager has been set to a non-null instance by this point.
            return manager!!
        }

        fun sendPushBroadcast(context: Context, intent: Intent) {
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        }

        // Dispatches on the pushType chosen at construction, and any value that is not vivo, oppo
        // or Huawei goes to the Xiaomi branch.
        fun registerPush(manager: PushManager) {
            when (manager.pushType) {
                PUSH_TYPE_VIVO -> {
                    PushClient.getInstance(manager.appContext).turnOnPush(::onVivoTurnOn)
                }
                PUSH_TYPE_OPPO -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val nm = manager.appContext.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        // The channel is created only when it is missing, so repeated registration
                        // leaves an existing channel as it is.
                        if (nm != null && nm.getNotificationChannel("OPPO PUSH") == null) {
                            nm.createNotificationChannel(NotificationChannel("OPPO PUSH", "云消息", NotificationManager.IMPORTANCE_DEFAULT))
                        }
                    }
                    // Any exception from init or register is caught here, so registerPush returns
                    // normally even when OPPO registration fails.
                    try {
                        HeytapPushManager.init(manager.appContext, false)
                        HeytapPushManager.register(manager.appContext,
                            "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", OppoCallbackService(manager.appContext) as ICallBackResultService)
                    } catch (e: Exception) {
                    }
                }
                PUSH_TYPE_HUAWEI -> {
                    // The Huawei token is requested here, and getRegId later reads it from
                    // HuaweiTokenManager.
                    HuaweiTokenManager.getInstance().requestToken(manager.appContext)
                }
                else -> {
                    MiPushClient.registerPush(manager.appContext, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
                }
            }
        }

        // The state reported when vivo push is turned on is ignored.
        private fun onVivoTurnOn(state: Int) {
        }
    }

}
