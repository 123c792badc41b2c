/*
 * Runnable that downloads an APK from url to filePath through AppUpdateHelper, skipping null or
 * empty urls.
 */
package live.kuaidian.tv.connectivity

import live.kuaidian.tv.ui.update.AppUpdateHelper

/**
 * @description About App 更新 Task
 */
class AppUpdateTask(private val url: String?, private val filePath: String) : Runnable {

    override fun run() {
        if (url.isNullOrEmpty()) {
            return
        }
        AppUpdateHelper.downloadApk(url, filePath)
    }
}
