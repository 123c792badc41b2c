/*
 * Decides whether and how to offer an app update by comparing version codes from
 * ConstantRepository's AppConfig against the fixed code 10802. The stable and release-candidate
 * checks each stop early in safe mode or when there is no APK URL. Otherwise they either open
 * AppUpdateActivity or, for stable updates on Wi-Fi, queue a background download on
 * SerialExecutor. MmkvStore holds the shared state: a per-channel timestamp that limits prompts to
 * one per day, and the path of the last fully downloaded APK, which downloadApk writes and
 * tryShowStableUpdate checks.
 */
package live.kuaidian.tv.ui.update

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.file.FileUtils
import li.etc.skyhttpclient.HttpService
import live.kuaidian.tv.App
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.connectivity.AppUpdateTask
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.SerialExecutor
import live.kuaidian.tv.model.config.AppConfig
import java.io.File

object AppUpdateHelper {
    // 10802 is the version code of this build
    @JvmStatic
    fun hasNewVersion(config: AppConfig): Boolean {
        // The comparison is strict, so a config whose latest code equals this build's code reports
        // no update.
        return config.latestVersionCode > 10802
    }

    @JvmStatic
    fun hasRcUpdate(config: AppConfig): Boolean {
        return config.rcVersionCode > 10802
    }

    @JvmStatic
    fun tryShowStableUpdate(activity: Activity): Boolean {
        val config = ConstantRepository.constant

        if (config.safeMode) {
            return false
        }

        val url = config.createStableApkUrl()
        if (url.isNullOrEmpty()) {
            return false
        }

        val apkFile = StoragePaths.CacheDirs.UpdateCache.getApkFile(config.latestVersionCode)

        // A minimum supported code above this build opens the update screen at once and skips both
        // the one-day throttle and the download check. It passes false, false where the other two
        // launches pass true flags.
        if (config.leastVersionCode > 10802) {
            AppUpdateActivity.startActivity(activity, apkFile.absolutePath, url, false, false)
            return true
        }

        if (hasNewVersion(config)) {
            val current = System.currentTimeMillis()
            val last = MmkvStore.getLong("apk_update_ignore_timestamp")
            // 24 * 3600 * 1000 is 86,400,000 ms, so a timestamp written at noon holds back further
            // prompts until noon the next day.
            if (current - last < 24 * 3600 * 1000) {
                // 一天只提示一次
                return false
            }
            // The timestamp is stored before either branch below runs, so a day's slot is used up
            // even when the only outcome is a silent background download and the method returns
            // false.
            MmkvStore.setLong("apk_update_ignore_timestamp", System.currentTimeMillis())

            // A file counts as ready only if it exists and its path matches the one downloadApk
            // records after a completed download; without that record, a file at the same path
            // falls through to the download branch.
            if (apkFile.exists() &&
                apkFile.absolutePath == MmkvStore.getString("apk_update_download_file_path")) {
                AppUpdateActivity.startActivity(activity, apkFile.absolutePath, url, true, false)
                return true
            } else {
                val connectivityManager = App.context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                var isWifi = false
                if (connectivityManager != null) {
                    // Newer SDKs inspect the active network's capabilities and older ones use
                    // NetworkInfo. Either way isWifi stays false when there is no
                    // ConnectivityManager or no active network.
                    isWifi = if (Build.VERSION.SDK_INT >= 23) {
                        val network = connectivityManager.activeNetwork
                        if (network == null) {
                            false
                        } else {
                            val capabilities = connectivityManager.getNetworkCapabilities(network)
                            capabilities != null && (capabilities.hasTransport(1) || capabilities.hasTransport(3))
                        }
                    } else {
                        val ni =
                            connectivityManager.activeNetworkInfo
                        ni != null &&
                                (ni.type == 1 || ni.type == 9) &&
                                ni.isAvailable &&
                                ni.isConnected
                    }
                }
                // Off Wi-Fi nothing is downloaded and nothing is shown, yet the day's slot has
                // still been consumed.
                if (isWifi) {
                    SerialExecutor.execute(AppUpdateTask(url, apkFile.absolutePath))
                }
            }
        }
        return false
    }

    @JvmStatic
    fun tryShowRcUpdate(activity: Activity): Boolean {
        val config = ConstantRepository.constant
        if (config.safeMode) {
            return false
        }

        val url = config.createRcApkUrl()
        if (url.isNullOrEmpty()) {
            return false
        }
        // Only users in the RC channel are prompted, and the RC throttle uses its own key, so it
        // never shares the stable prompt's daily slot.
        if (config.inRcChannel && hasRcUpdate(config)) {
            val current = System.currentTimeMillis()
            val last = MmkvStore.getLong("apk_update_ignore_rc_timestamp")
            if (current - last < 24 * 3600 * 1000) {
                // 一天只提示一次
                return false
            }
            MmkvStore.setLong("apk_update_ignore_rc_timestamp", System.currentTimeMillis())

            // Unlike the stable path, nothing checks whether this file was already downloaded; the
            // path goes to AppUpdateActivity as is.
            val apkFile = StoragePaths.CacheDirs.UpdateCache.getApkFile(config.rcVersionCode)
            AppUpdateActivity.startActivity(activity, apkFile.absolutePath, url, true, true)
            return true
        }
        return false
    }

    /**
     * Skips work if the target file already exists as a completed download; otherwise clears the whole update cache
     * directory first, so only one APK is kept.
     */
    @JvmStatic
    fun downloadApk(url: String, filePath: String) {
        val file = File(filePath)
        // This uses the same readiness rule as tryShowStableUpdate: the file exists and its path
        // matches the recorded one.
        if (file.exists() && file.absolutePath == MmkvStore.getString("apk_update_download_file_path")) {
            return
        }

        // The directory is cleared before downloading, so any earlier APK, even a finished one for
        // another version, is gone even if this download later fails.
        FileUtils.deleteRecursively(StoragePaths.CacheDirs.UpdateCache.updateDir)
        StoragePaths.CacheDirs.UpdateCache.updateDir.mkdirs()

        // ignoreElements drops the emitted items, so the lambda runs only on completion. That is
        // the only place the ready path is recorded and the stable throttle timestamp is cleared.
        HttpService.download(url, file)
            .ignoreElements()
            .subscribeBy(onError = UpdateErrorIgnorer) {
                MmkvStore.setString("apk_update_download_file_path", file.absolutePath)
                MmkvStore.remove("apk_update_ignore_timestamp")
            }
    }

    /**
     * This is passed as onError so a failed download ends quietly instead of reaching RxJava's
     * handling for a missing onError callback.
     */
    private object UpdateErrorIgnorer : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // download failures are ignored
        }
    }
}
