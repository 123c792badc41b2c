/*
 * Collects analytics events into JSON and hands them to MessageReporter for sending. obtain
 * creates a single instance. Its constructor keeps BaseProperties' network info current through
 * connectivity callbacks and registers an ActivityLifecycleTracker. Calls to track, endEvent,
 * addEventTimer and flush are queued on BackgroundExecutor, so they run in call order off the
 * caller's thread. On that thread, sendEvent merges the shared properties, per-event properties
 * and the timer duration into one event. initDeviceId should run before events are sent; until
 * then, events carry the literal distinct_id "NULL".
 */
package etc.unicorn

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import com.alibaba.fastjson.JSONObject
import java.security.SecureRandom
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import li.etc.skycommons.os.DeviceInfo
import li.etc.unicorn.tools.ActivityLifecycleTracker
import li.etc.unicorn.tools.IUnicornScreenTrack
import li.etc.unicorn.tools.Logger
import li.etc.unicorn.tools.SessionPrefs
import li.etc.unicorn.tools.UnicornScreenLifecycleObserver

class UnicornTracker private constructor(private val context: Context) : Tracker {

    companion object {
        /**
         * Volatile so the unlocked first read in getInstance and obtain sees a fully built
         * tracker.
         */
        @Volatile
        private var instance: UnicornTracker? = null

        /**
         * Created at most once. getInstance returns it only while obtain has not run, and callers
         * that stored this reference keep the no-op tracker.
         */
        private val lazyInstance = lazy { NoOpTracker() }

        @JvmStatic
        fun getInstance(): Tracker = instance ?: synchronized(this) {
            instance ?: lazyInstance.value
        }


        /**
         * Only the first call builds the tracker and keeps its context. Later calls return that
         * instance and ignore their argument.
         */
        fun obtain(context: Context): UnicornTracker {
            return instance ?: synchronized(this) {
                instance ?: UnicornTracker(context).also {
                    instance = it
                }
            }
        }

        /**
         * Sets the address events are uploaded to; nothing is uploaded while none is set.
         */
        fun setServerUrl(tracker: UnicornTracker, serverUrl: String?) {
            tracker.serverUrl = serverUrl
        }
    }

    /**
     * Holds the device id under the key "d".
     */
    private val persistentDataStore = SessionPrefs.getInstance(context)

    private var deviceId = "NULL"

    /**
     * The getter locks the tracker only while reading the reference. Every writer, and the copy
     * made in sendEvent, locks on the BaseProperties object itself.
     */
    @get:Synchronized
    internal val baseProperties: BaseProperties = BaseProperties()

    private val sender: MessageReporter = MessageReporter.getInstance(context)
    /**
     * Single operations on this map are atomic. Iterating over it requires holding the map's own
     * lock, as pauseTimers and resumeTimers do.
     */
    private val eventTimers: MutableMap<String, EventTimer> = Collections.synchronizedMap(HashMap())

    init {
        val applicationContext = context.applicationContext
        val systemService = applicationContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivityManager = systemService as? ConnectivityManager
        // API 24 and later use a default-network callback. Older versions, or a missing
        // ConnectivityManager, fall back to the connectivity broadcast. Either way, each change
        // refreshes the network info in baseProperties.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectivityManager != null) {
            // 注册一个网络状态的监听器
            connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // 网络可用
                    baseProperties.updateNetwork(context.applicationContext)
                }

                override fun onLost(network: Network) {
                    // 网络不可用
                    baseProperties.updateNetwork(context.applicationContext)
                }

                override fun onUnavailable() {
                    baseProperties.updateNetwork(context.applicationContext)
                }
            })
        } else {
            context.applicationContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    baseProperties.updateNetwork(context.applicationContext)
                }
            }, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        }

        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            ActivityLifecycleTracker(
                tracker = this,
                context = context
            )
        )
    }

    private var serverUrl: String? = null

    /**
     * Loads the persisted device id, or derives and persists a new one
     */
    override fun initDeviceId() {
        // An empty stored string counts as missing, so a new id is derived.
        val persisted = persistentDataStore.prefs.getString("d", null)
        deviceId = if (persisted.isNullOrEmpty()) {
            val androidID = DeviceInfo.getAndroidId(context)
            if (Logger.isValidId(androidID)) {
                // only persist valid androidID
                persistentDataStore.putString("d", androidID)
                androidID!!
            } else {
                // Generate a persistent random UUID
                val uuid = UUID.randomUUID().toString()
                persistentDataStore.putString("d", uuid)
                uuid
            }
        } else {
            persisted
        }
        // Copies the id into the shared properties, so later events carry it too.
        baseProperties.setDeviceId(context, deviceId)
    }

    override fun getServerUrl(): String? = serverUrl

    /**
     * Registers an observer on the screen's lifecycle; the observer does the per-screen tracking.
     */
    override fun trackScreen(unicornScreen: IUnicornScreenTrack) {
        val lifecycle = unicornScreen.lifecycle
        val observer = UnicornScreenLifecycleObserver.create(unicornScreen)
        lifecycle.addObserver(observer)
    }

    /**
     * Each entry overwrites any existing key of the same name. All entries are written under one
     * lock, so an event copied meanwhile sees either none or all of them.
     */
    override fun addSuperProperties(superProperties: JSONObject) {
        with(superProperties.entries) {
            synchronized(baseProperties) {
                onEach {
                    baseProperties[it.key] = it.value
                }
            }
        }
    }

    /**
     * Both coordinates are written under one lock, so sendEvent's locked copy never holds a new
     * latitude with an old longitude.
     */
    override fun setLocation(latitude: Double, longitude: Double) {
        baseProperties.apply {
            synchronized(baseProperties) {
                baseProperties["latitude"] = latitude
                baseProperties["longitude"] = longitude
            }
        }

    }

    override fun setGreenMode(greenMode: Boolean) {
        synchronized(baseProperties) {
            baseProperties["green_mode"] = greenMode
        }
    }


    /**
     * Returns at once. The shared properties are read when the queued task runs, not at call time.
     */
    override fun track(eventName: String, properties: JSONObject?, eventTimer: EventTimer?) {
        BackgroundExecutor.execute(
            Runnable {
                sendEvent("event.track", eventName, properties, eventTimer)
            }
        )
    }

    /**
     * Stored through the executor, so a track queued earlier for the same name does not see this
     * timer. A second timer under the same name replaces the first.
     */
    fun addEventTimer(eventName: String, eventTimer: EventTimer) {
        BackgroundExecutor.execute(Runnable { eventTimers[eventName] = eventTimer })
    }

    /**
     * Sends an event with no extra properties. Its duration comes from the timer registered under
     * this name, which is removed in the process. flush queues another task, which runs after this
     * one.
     */
    override fun endEvent(eventName: String) {
        BackgroundExecutor.execute(Runnable {
            sendEvent("event.track", eventName, null, null)
            flush()
        })
    }

    fun flush() {
        // The actual flush runs on the executor thread, after any events already queued.
        BackgroundExecutor.execute(Runnable { sender.scheduler.flush() })
    }


    fun pauseTimers() {
        synchronized(this@UnicornTracker.eventTimers) {
            // If one timer throws, the error is logged and the remaining timers stay running.
            try {
                for ((key, value) in eventTimers) {
                    value.pause()
                    Logger.log("冻结 当前时长 $key : ${value.duration()}")
                }
            } catch (e: Exception) {
                Logger.logError(e)
            }
        }
    }


    fun resumeTimers() {
        synchronized(this@UnicornTracker.eventTimers) {
            // If one timer throws, the error is logged and the remaining timers stay paused.
            try {
                for ((key, value) in eventTimers) {
                    value.resume()
                    Logger.log("解冻 当前时长 $key : ${value.duration()}")
                }
            } catch (e: Exception) {
                Logger.logError(e)
            }
        }
    }

    private fun sendEvent(
        type: String,
        eventName: String,
        properties: JSONObject?,
        eventTimer: EventTimer?
    ) {
        // Refreshed before the copy, so the event sees current values.
        baseProperties.refresh((context))

        val eventProperties = JSONObject()
        synchronized(baseProperties) {
            eventProperties.putAll(baseProperties)
        }

        if (properties != null) {
            // Per-event values are written last, so they win on a key clash. For example, a shared
            // green_mode false with a per-event green_mode true gives true.
            eventProperties.putAll(properties)
        }

        // log event duration
        (eventTimer
            ?: eventTimers.remove(eventName))?.also {
            // An explicit timer takes precedence, and then any timer stored under this name stays
            // in the map. Otherwise the stored timer is removed, so it is used once. A duration of
            // 0 or less is left out.
            val duration = it.duration()
            if (duration > 0) {
                eventProperties["event_duration"] = duration
            }
        }


        val event = JSONObject()

        try {
            val random = SecureRandom()
            // A random int, possibly negative. If SecureRandom fails, the event is sent without a
            // track_id.
            event["track_id"] = random.nextInt()
        } catch (e: Exception) {
        }

        var time = System.currentTimeMillis()

        // For AppEnd, a positive event_time property becomes the event time. A missing key reads
        // as 0 and keeps the current time. The property is removed from the payload in either
        // case.
        if ("AppEnd" == eventName) {
            val eventTime = eventProperties.getLongValue("event_time")
            if (eventTime > 0) {
                time = eventTime
            }
            eventProperties.remove("event_time")
        }

        event["type"] = type
        event["time"] = time
        event["distinct_id"] = deviceId
        event["event"] = eventName
        event["properties"] = eventProperties

        // Hands the event to MessageReporter's queue; sending happens there.
        sender.enqueueEvent(event)
    }
}
