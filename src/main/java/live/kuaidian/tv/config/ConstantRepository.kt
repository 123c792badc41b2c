/*
 * Keeps the server config as a JSON file in the API cache folder plus an in-memory copy; reads go
 * through constant, which falls back to the file until a config is cached, and saveConstant
 * updates both.
 */
package live.kuaidian.tv.config

import com.alibaba.fastjson.JSON
import li.etc.skycommons.file.FileUtils
import live.kuaidian.tv.model.config.AppConfig

object ConstantRepository {
    private var cachedConfig: AppConfig? = null

    /**
     * Only this getter is synchronized; loadConstant and saveConstant can still be called directly
     * without the lock.
     */
    @get:Synchronized
    val constant: AppConfig
        get() = cachedConfig ?: loadConstant()

    fun loadConstant(): AppConfig {
        try {
            val jsonString = FileUtils.readFileToString(StoragePaths.FilesDirs.ApiCache.apiConstant)
            val config = if (jsonString == null) null else JSON.parseObject(
                jsonString,
                AppConfig::class.java
            )
            // A missing or unreadable file keeps whatever config is already cached
            if (config != null) cachedConfig = config
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A default AppConfig returned here is not cached, so later reads try the file again.
        return cachedConfig ?: AppConfig()
    }

    fun saveConstant(config: AppConfig?) {
        if (config == null) return
        cachedConfig = config
        FileUtils.writeStringToFile(
            JSON.toJSONString(config),
            StoragePaths.FilesDirs.ApiCache.apiConstant
        )
    }

    // Whether the server-side config enables the "nerds_info" feature
    val hasNerdsInfo: Boolean
        get() = constant.features.any { x -> x == "nerds_info" }
}
