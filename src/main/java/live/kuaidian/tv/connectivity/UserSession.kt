/*
 * Process-wide singleton holding the logged-in user's state: ticket, profile, settings and
 * balance, each kept in a memory field after a read from MmkvStore and written through to storage
 * on save. Login state comes from the user getter, which needs a non-empty ticket before it looks
 * at the stored profile. clear() resets the memory fields and the push flag, removes the logout
 * keys and starts the visitor-side refresh work. registerPush reports the push regId once per
 * session unless forced.
 */
package live.kuaidian.tv.connectivity

import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.c.p.T
import li.etc.push.PushManager
import live.kuaidian.tv.App
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.config2.UserSettings
import live.kuaidian.tv.model.device.BatteryReport
import live.kuaidian.tv.network.api.PushApi
import live.kuaidian.tv.tools.onekeylogin.OneClickLogin
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.tools.track.AppTrack
import java.net.URLEncoder

/**
 * 全局唯一的用户会话管理单例
 */
class UserSession {

    // --- 内存缓存(ticket & user) ---
    @JvmField
    var decodedTicket: String? = null
    /**
     * Filled by the user getter after a successful parse or by saveUser, and reset by clear().
     */
    private var cachedUser: UserProfile? = null

    // 设置 & 余额缓存
    private var settingInfo: UserSettings? = null

    private var balanceInfo: BatteryReport? = null

    var allowPlayVideoInMobileNetwork: Boolean = false

    // 推送是否已注册，注册成功后置 true
    private var pushRegistered: Boolean = false

    /** 用户是否登录, 根据能否取到用户信息判断 */
    fun isLoggedIn(): Boolean = user != null

    /**
     * 获取用户信息
     */
    val user: UserProfile?
        get() {
            // Without a ticket the user counts as logged out, even if a profile is still stored.
            if (loadTicket().isNullOrEmpty()) {
                return null
            }

            // 如果内存中有，直接返回
            cachedUser?.let { return it }

            val saved = MmkvStore.getString("user_info")
            if (saved.isNullOrEmpty()) {
                return null
            }
            // A stored profile that fails to parse gives null, so isLoggedIn() is false; nothing
            // is cached then, and the next call parses again.
            return try {
                JSON.parseObject(saved, UserProfile::class.java).also { cachedUser = it }
            } catch (e: Exception) {
                null
            }
        }

    /** 读取并解码 ticket */
    private fun loadTicket(): String? {
        // Once read, the value stays in decodedTicket until clear(); an empty or missing stored
        // string returns null and caches nothing.
        decodedTicket?.let { return it }

        val encoded = MmkvStore.getString("ticket")
        if (!encoded.isNullOrEmpty()) {
            val decoded = T.d(T.base64ToBytes(encoded)).toString(Charsets.UTF_8)
            decodedTicket = decoded
            return decoded
        }
        return null
    }

    val encodeTicket: String?
        get() {
            val origin = loadTicket()
            if (origin.isNullOrEmpty()) {
                return null
            }

            return try {
                // URL-encodes the ticket as UTF-8, for example a space becomes + and a slash
                // becomes %2F.
                URLEncoder.encode(origin, "UTF-8")
            } catch (e: Exception) {
                null
            }
        }

    /** 获取用户设置，内存中没有时从本地存储读取 */
    fun getSettingInfo(): UserSettings {
        // 如果内存中有，直接返回
        settingInfo?.let { return it }

        // With nothing stored, a fresh default UserSettings is returned on each call and is not
        // cached.
        val saved = MmkvStore.getString("user_setting")
        if (saved.isNullOrEmpty()) {
            return UserSettings()
        }

        // 尝试从 JSON 字符串恢复
        return try {
            JSON.parseObject(saved, UserSettings::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: UserSettings().also { fallback -> settingInfo = fallback }
    }

    fun getBalanceInfo(): BatteryReport {
        // 如果内存中有，直接返回
        balanceInfo?.let { return it }

        val saved = MmkvStore.getString("user_balance")
        if (saved.isNullOrEmpty()) {
            return BatteryReport()
        }

        // 尝试从 JSON 字符串恢复
        return try {
            JSON.parseObject(saved, BatteryReport::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: BatteryReport().also { fallback -> balanceInfo = fallback }
    }

    /**
     * Storage is written before the memory field, so settings read after a restart match the ones
     * held now.
     */
    fun saveSettingInfo(settingInfo: UserSettings) {
        MmkvStore.setString("user_setting", JSON.toJSONString(settingInfo))
        this.settingInfo = settingInfo
    }

    fun saveBalanceInfo(balanceInfo: BatteryReport) {
        MmkvStore.setString("user_balance", JSON.toJSONString(balanceInfo))
        this.balanceInfo = balanceInfo
    }

    /** 是否开启绿色模式 */
    fun isGreenMode(): Boolean = !getSettingInfo().greenModePassword.isNullOrEmpty()

    /** 获取绿色模式密码 */
    fun getGreenModePassword(): String? = getSettingInfo().greenModePassword

    /** Saves the settings just fetched and registers push again at once. */
    fun registerPushNow(settingInfo: UserSettings) {
        saveSettingInfo(settingInfo)
        registerPush(true)
    }

    /** 登出时清除用户缓存与登录相关的本地数据 */
    fun clear() {
        // Memory fields are reset so the next reads go back to MmkvStore.
        decodedTicket = null
        cachedUser = null
        balanceInfo = null
        settingInfo = null

        // Lets the next registerPush call send the regId again without force.
        pushRegistered = false

        // 清理登出时需要移除的本地存储 key
        for (key in MmkvStore.LogoutKeys.LOGOUT_CLEAR_KEYS) {
            MmkvStore.remove(key)
        }

        Base64StringCodec.getInstance().clearAll()

        AppTrack.setVisitorProperties()

        // Server constants are fetched again in the background on SerialExecutor.
        SerialExecutor.execute(InfoPrefetcher())

        OneClickLogin().checkEnv()
    }

    /**
     * 保存用户信息
     */
    fun saveUser(user: UserProfile) {
        cachedUser = user
        MmkvStore.setString("user_info", JSON.toJSONString(user))
    }

    /**
     * 向服务端注册推送 regId
     */
    fun registerPush(force: Boolean = false) {
        // 已注册的情况下跳过，除非强制调用
        if (pushRegistered && !force){
            // pushRegistered turns true only in the success callback, so calls made before a reply
            // arrives still send a request.
            return
        }

        // Without a regId nothing is sent and pushRegistered keeps its value.
        val regId = PushManager.getInstance(App.context).getRegId() ?: return
        val pushType = PushManager.getInstance(App.context).pushType
        // 拼接注册信息（结果未被使用）
        StringBuilder("registerPush , pushType = ").append(pushType).append(" ,   regId =").append(regId)
        // Errors are ignored and leave the flag false, so a failed registration is sent again on
        // the next registerPush call.
        PushApi.registerPush(pushType, regId).compose { RxSchedulers.subscribeOnIoObserveMain(it) }.subscribeBy(
            onError = {},
            onSuccess = { pushRegistered = true }
        )
    }

    companion object {
        /** 单例入口（线程安全，懒汉式） */
        @get:JvmName("instance")
        val instance: UserSession by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserSession() }

        /**
         * Gives Java callers a getInstance() that returns the same lazily created object as
         * instance.
         */
        @JvmStatic
        fun getInstance(): UserSession = instance
    }


}
