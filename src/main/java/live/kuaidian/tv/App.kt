/*
 * Runs application startup for the main process only: it publishes the application context, sets
 * up key-value storage and RxJava's global error handler, then hands the remaining initialization
 * to a one-shot StartupTasks scheduler. StartupTasks keeps one ordered list of tasks: synchronous
 * tasks run on the calling thread in list order, while parallel tasks are submitted to a small
 * thread pool as the list is walked. runAll blocks on a latch until every parallel task has
 * finished, then submits deferred tasks without waiting and shuts the pool down. Third-party setup
 * that depends on the user's privacy consent and granted permissions is queued only once consent
 * is confirmed.
 */
package live.kuaidian.tv

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Process
import androidx.multidex.MultiDexApplication
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.internal.Ints
import com.facebook.common.internal.Suppliers
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.DraweeView
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.soloader.SoLoader
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import li.etc.common.natives.NativeLoader
import li.etc.skycommons.file.FileUtils
import li.etc.skycommons.os.PermissionChecker
import li.etc.skycommons.view.ViewUtils
import li.etc.push.PushManager
import li.etc.skyhttpclient.HttpExecutor
import li.etc.turbo.Turbo
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.PermissionLists
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.connectivity.Base64StringCodec
import live.kuaidian.tv.connectivity.NetworkMonitor
import live.kuaidian.tv.event.EventBusIndex
import live.kuaidian.tv.network.b.DnsResolver
import live.kuaidian.tv.network.c.SignInterceptor
import live.kuaidian.tv.network.c.UserAgentInterceptor
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.tools.feedad.AdCustomController
import live.kuaidian.tv.tools.track.AppTrack
import live.kuaidian.tv.ui.splash.AppPrivacyActivity
import live.shared.lib.event.SharedEventBusIndex
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.meta.SubscriberInfoIndex
import etc.unicorn.UnicornTracker
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.comm.managers.GDTAdSdk
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsPrivacyAccess

/**
 * 应用全局入口
 */
class App : MultiDexApplication() {

    companion object {

        /**
         * Set once in onCreate before anything else, so tasks and code that read it must not run
         * before App.onCreate; it holds the application context, not an activity.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var context: Context
            private set

        /**
         * Lazily cached: a non-positive stored value makes the getter query ViewUtils again, so a
         * 0 result is retried on the next read instead of being kept.
         */
        var screenWidth: Int = 0
            get() {
                if (field <= 0) {
                    field = ViewUtils.getScreenWidthPixels()
                }
                return field
            }
    }

    /**
     * Non-main processes return right after context is assigned, so in those processes none of the
     * libraries below are initialized.
     */
    override fun onCreate() {
        super.onCreate()

        context = applicationContext

        // 只在主进程进行初始化
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getProcessName()
        } else {
            // Below API 28 the process name comes from the kernel's per-process command line for
            // this pid.
            FileUtils.readFileToString(File("/proc/${Process.myPid()}/cmdline"))
        }
        // The main process is the one whose name equals the package name; any other named process
        // stops here.
        val isMainProcess = processName == packageName
        if (!isMainProcess) {
            return
        }

        // Native libraries needed by MMKV are loaded through ReLinker instead of the default
        // loader.
        MMKV.initialize(applicationContext) { soName ->
            ReLinker.loadLibrary(applicationContext, soName)
        }

        // 忽略 RxJava 无法处理的异常错误。
        if (RxJavaPlugins.isLockdown()) {
            // setErrorHandler cannot be called once RxJava plugins are locked down, so startup
            // fails fast here instead.
            throw IllegalStateException("Plugins can't be changed anymore")
        }
        // Every error routed to RxJava's global handler goes to ignoreError, which does nothing
        // with it.
        RxJavaPlugins.setErrorHandler(Consumer<Throwable> { ignoreError(it) })

        // List order matters: a synchronous task runs only after every earlier synchronous task,
        // but it does not wait for earlier parallel tasks, which may still be running.
        StartupTasks().apply {
            addSyncTask { initNativeLibraries(this@App) }
            addParallelTask(EventBusInitTask())
            addParallelTask(NetworkInitTask())
            // Deferred tasks start only after all parallel tasks have finished and are never
            // waited for.
            addDeferredTask {
                NetworkMonitor.getInstance().register(applicationContext)
            }
            addParallelTask {
                // Fresco's native code is used where its library loads (on a phone); where it
                // doesn't (a JVM run), the pipeline keeps to its Java memory and decoders.
                val useNativeCode = canLoadFrescoNativeCode(this@App)
                Fresco.initialize(applicationContext, buildImagePipelineConfig(this@App, useNativeCode), null, useNativeCode)

                DraweeView.setGlobalLegacyVisibilityHandlingEnabled(true)

                SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888)
            }
            // Runs on this thread before UnicornStartTask is queued further down the list, so the
            // server URL is set before the device id is started.
            addSyncTask(UnicornServerInitTask())
            addSyncTask(TrackInitTask())
            // Must be called before runAll, because runAll sizes its latch from parallelTaskCount
            // at that moment; with consent it adds two parallel tasks (three becomes five).
            requestPermissionsAndInit()
            runAll()
        }
    }

    // region Task Objects

    class StartupTasks {
        /**
         * Pool size is cores minus one, capped at 4 and raised to at least 2: 8 cores gives min(7,
         * 4) = 4; 2 cores gives min(1, 4) = 1, raised to 2.
         */
        private val threadCount = Ints.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4))
        private val executor: ExecutorService = Executors.newFixedThreadPool(threadCount)
        /**
         * Counts parallel tasks so the latch in runAll gets exactly one count per parallel task.
         */
        private var parallelTaskCount = 0
        /**
         * The Boolean marks a task as parallel (true) or synchronous (false).
         */
        private val tasks = mutableListOf<Pair<(() -> Unit), Boolean>>()
        private val deferredTasks = mutableListOf<() -> Unit>()

        fun addSyncTask(task: () -> Unit) {
            tasks += task to false
        }

        fun addParallelTask(task: () -> Unit) {
            // Incremented before the task is queued, so the count always matches the parallel
            // entries in tasks.
            parallelTaskCount++
            tasks += task to true
        }

        fun addDeferredTask(task: () -> Unit) {
            deferredTasks += task
        }

        /**
         * One-shot: the executor is shut down at the end, so a second call that submits work to it
         * would be rejected.
         */
        fun runAll() {
            // Start parallel tasks here
            val latch = CountDownLatch(parallelTaskCount)

            // A parallel task starts as soon as its entry is reached, so it overlaps the
            // synchronous tasks that follow it.
            tasks.forEach { task ->
                if (task.second) {
                    // Submit parallel tasks to executor service.
                    executor.submit { runParallelTask(task, latch) }
                } else {
                    // Run synchronous task.
                    task.first.invoke()
                }
            }

            // Wait for all parallel tasks done.
            try {
                // Blocks until each parallel task has counted down once, whether it completed or
                // threw; interruption is swallowed and startup continues.
                latch.await()
            } catch (e: Exception) {
                // Ignore error
            }
            tasks.clear()

            // Schedule background tasks for later.
            deferredTasks.forEach {
                // Submit outstanding tasks to the executor service,
                // this won't block us since it's executed in background.
                executor.submit { runDeferredTask(it) }
            }
            deferredTasks.clear()

            // shutdown lets the deferred tasks already submitted finish but accepts no new ones.
            executor.shutdown()
        }

        private fun runParallelTask(task: Pair<() -> Unit, Boolean>, latch: CountDownLatch) {
            // countDown is in a finally block, so an exception here still releases runAll.
            try {
                task.first.invoke()
            } finally {
                latch.countDown()
            }
        }

        private fun runDeferredTask(task: () -> Unit) {
            task.invoke()
        }

        /**
         * Without confirmed privacy consent nothing is queued, so the ad, push, crash-report and
         * X5 tasks are skipped for this launch.
         */
        fun requestPermissionsAndInit() {
            if (!AppPrivacyActivity.isConfirmed()) return

            val isPhoneStateGranted = PermissionChecker.hasPermissions(context, android.Manifest.permission.READ_PHONE_STATE)
            val isLocationGranted = PermissionChecker.hasPermissions(context, *PermissionLists.LOCATION_PERMISSIONS)
            val isWriteStorageGranted = PermissionChecker.hasPermissions(
                context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            addParallelTask(UnicornStartTask())
            // The three permission flags are read once here and passed to AdCustomController, so
            // later grants are not seen until the next launch.
            addSyncTask(AdSdkInitTask(isPhoneStateGranted, isLocationGranted, isWriteStorageGranted))
            addSyncTask(GdtInitTask())
            addParallelTask(PushInitTask())
            addDeferredTask(CrashReportInitTask())
            addDeferredTask(X5InitTask(isPhoneStateGranted))
        }
    }

    private class UnicornStartTask : () -> Unit {
        override fun invoke() {
            UnicornTracker.getInstance().initDeviceId()
        }
    }

    private class AdSdkInitTask(
        private val isPhoneStateGranted: Boolean,
        private val isLocationGranted: Boolean,
        private val isWriteStorageGranted: Boolean
    ) : () -> Unit {
        /**
         * The callback bodies are empty, so whether this init succeeds does not change the rest of
         * startup.
         */
        override fun invoke() {
            TTAdSdk.init(context, TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .appName(context.getString(R.string.app_name))
                .useTextureView(true)
                .titleBarTheme(-1)
                .allowShowNotify(false)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .customController(AdCustomController(
                    context,
                    isPhoneStateGranted,
                    isLocationGranted,
                    isWriteStorageGranted
                ))
                .build(), object : TTAdSdk.InitCallback {
                override fun success() {
                }

                override fun fail(code: Int, msg: String) {
                }
            })
        }
    }

    private class GdtInitTask : () -> Unit {
        override fun invoke() {
            GDTAdSdk.init(context, "YOUR_GDT_APP_ID")
        }
    }

    private class PushInitTask : () -> Unit {
        override fun invoke() {
            PushManager.registerPush(PushManager.getInstance(context))
        }
    }

    private class EventBusInitTask : () -> Unit {
        override fun invoke() {
            // Both subscriber indexes are added to the builder before installDefaultEventBus, so
            // the default bus is built with them.
            EventBus.builder()
                .apply {
                    arrayOf<SubscriberInfoIndex>(
                        // Add all EventBus Indexes here.
                        EventBusIndex(),
                        SharedEventBusIndex()
                    ).forEach { index ->
                        addIndex(index)
                    }
                    try {
                        // EventBus throws if a default instance already exists; catching that
                        // keeps this parallel task from failing and startup continues.
                        installDefaultEventBus()
                    } catch (e: Exception) {
                        // Ignore installation errors.
                    }
                }
        }
    }

    private class CrashReportInitTask : () -> Unit {
        override fun invoke() {
            // Reports are tagged with the app flavor as the channel through the user strategy
            // below.
            CrashReport.setIsDevelopmentDevice(context, false)

            val strategy = CrashReport.UserStrategy(context)
            strategy.setAppChannel(AppUtils.appFlavor)

            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
        }
    }

    private class X5InitTask(private val isPhoneStateGranted: Boolean) : () -> Unit {
        override fun invoke() {
            // X5 SDK 初始化
            TbsPrivacyAccess.AndroidId.setEnabled(false)
            TbsPrivacyAccess.DeviceId.setEnabled(false)
            TbsPrivacyAccess.Imsi.setEnabled(false)
            TbsPrivacyAccess.MacAddress.setEnabled(false)
            // Sensitive API use is turned off exactly when READ_PHONE_STATE was not granted; the
            // four privacy switches above are set before the environment is initialized.
            QbSdk.initTbsSettings(mutableMapOf<String, Any>(
                "no_sensitive_api" to !isPhoneStateGranted,
                "use_speedy_classloader" to true,
                "use_dexloader_service" to true
            ))
            QbSdk.initX5Environment(context, null)
        }
    }

    private class NetworkInitTask : () -> Unit {
        override fun invoke() {
            HttpExecutor.init(HttpExecutor.Config().apply {
                // OkHttp runs application interceptors in the order they are added, so
                // SignInterceptor receives the request after UserAgentInterceptor has handled it.
                client = OkHttpClient.Builder()
                    .dns(DnsResolver.instance)
                    .cookieJar(Base64StringCodec.getInstance())
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(SignInterceptor())
                    .build()
            })
        }
    }

    private class UnicornServerInitTask : () -> Unit {
        override fun invoke() {
            // Runs synchronously so the tracker has its server URL before any later task uses it.
            UnicornTracker.setServerUrl(
                UnicornTracker.obtain(context),
                ApiUrls_Config.UNICORN_SERVER_URL
            )
        }
    }

    private class TrackInitTask : () -> Unit {
        override fun invoke() {
            AppTrack.setVisitorProperties()
        }
    }

    // endregion

}

private fun loadTbsLibrary(app: App, soName: String) {
    ReLinker.loadLibrary(app.applicationContext, soName)
}

private fun loadTurboLibrary(app: App, soName: String) {
    ReLinker.loadLibrary(app.applicationContext, soName)
}

/**
 * Runs as the first synchronous task, before any parallel task is submitted; NativeLoader is
 * pointed at ReLinker before the Turbo library is considered.
 */
private fun initNativeLibraries(app: App) {
    NativeLoader.setLibraryLoader { soName ->
        loadTbsLibrary(app, soName)
    }

    val turboLoader = Turbo.LibraryLoader { soName ->
        loadTurboLibrary(app, soName)
    }
    // The sky-turbo library is loaded only when Turbo reports it is needed.
    if (Turbo.shouldLoadLibrary()) {
        turboLoader.loadLibrary("sky-turbo")
    }
}

/**
 * Returns the result of loading the imagepipeline library; any Throwable, including a missing
 * native library, yields false.
 */
private fun canLoadFrescoNativeCode(app: App): Boolean = try {
    SoLoader.init(app, 0)
    SoLoader.loadLibrary("imagepipeline")
} catch (e: Throwable) {
    false
}

/**
 * Image downloads use their own plain OkHttpClient, so the DNS resolver, cookie jar and
 * interceptors set up in NetworkInitTask do not apply to them.
 */
private fun buildImagePipelineConfig(app: App, useNativeCode: Boolean): ImagePipelineConfig {
    // Main disk cache:
    val diskCacheConfig = DiskCacheConfig.newBuilder(app.applicationContext).apply {
        setBaseDirectoryPathSupplier(Suppliers.of(StoragePaths.CacheDirs.ImageCache.imageDir))
        setBaseDirectoryName("fresco")
        // 100 × 1,048,576 = 104,857,600 bytes.
        setMaxCacheSize(100 * 1048576L) // 100 MB
    }.build()

    // Http client
    val httpClient = OkHttpClient.Builder().build()

    // Finally
    return ImagePipelineConfig.newBuilder(app.applicationContext).run {
        // OkHttp
        setNetworkFetcher(OkHttpNetworkFetcher(httpClient))

        // Main disk cache
        setMainDiskCacheConfig(diskCacheConfig)

        // Downsampling lets the pipeline decode large images at a reduced size instead of only
        // resizing them after decoding.
        setDownsampleEnabled(true)

        // With no native code available, memory chunks are kept in Java buffer memory instead of
        // native memory.
        if (!useNativeCode) setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)

        build()
    }
}

/**
 * Also swallows errors RxJava delivers after a subscriber has disposed, so they never reach the
 * default handler.
 */
private fun ignoreError(e: Throwable) {
    // Ignore error deliberately.
}
