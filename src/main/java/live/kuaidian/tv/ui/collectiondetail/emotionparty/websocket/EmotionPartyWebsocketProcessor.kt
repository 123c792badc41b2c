/*
 * Keeps an emotion-party websocket open while the owning lifecycle is resumed, and forwards
 * incoming emotion updates to the view model. On resume it fetches a websocket URL for the current
 * user and collection through CollectionApi, or reuses the cached one when neither changed, then
 * connects. On pause or destroy it disconnects and cancels any pending fetch. The isPaused flag is
 * set by stopConnection and cleared before each connect, and it gates the event-bus listener.
 */
package live.kuaidian.tv.ui.collectiondetail.emotionparty.websocket

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import io.reactivex.rxjava3.disposables.Disposable

import live.kuaidian.tv.d.AppEventBus
import live.kuaidian.tv.d.UserManager
import live.kuaidian.tv.network.a.CollectionApi
import live.kuaidian.tv.network.f.WebSocketClient
import live.kuaidian.tv.tools.g.ObservableUtils
import live.kuaidian.tv.tools.lifecycle.LiveEvent
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository

import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

class EmotionPartyWebsocketProcessor(
    private val repository: CollectionDetailRepository,
    private val commendViewModel: EmotionPartyViewModel
) : WebSocketListener(), LifecycleObserver {
    /**
     * Built on first use with this instance as its listener, so onMessage receives its frames.
     */
    private val webSocketClient: WebSocketClient by lazy {
        WebSocketClient().also { it.setWebSocketListener(this@EmotionPartyWebsocketProcessor) }
    }
    private var isPaused = false
    private var currentWebsocketData: WebsocketData? = null
    private var disposable: Disposable? = null

    /**
     * Runs on app bus events; while resumed and connected it closes the client, zeroes its retry
     * count and runs its close callback.
     */
    private val emotionListener: () -> Unit = {
        if (!isPaused && webSocketClient.isConnected) {
            webSocketClient.close()
            webSocketClient.retryCount = 0
            webSocketClient.closeCallback.run()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onStart() {
        AppEventBus.getInstance().register(emotionListener)
        val userUuid = UserManager.getInstance().user?.uuid ?: VISITOR_UUID
        val collectionUuid = repository.collectionUuid
        val uri = currentWebsocketData
        // A fetch is needed on the first resume, or when the user or collection differs from the
        // cached one; for example, after a logout the user maps to VISITOR_UUID, so a new URL is
        // fetched.
        val needChangeWebsocket =
            uri == null || userUuid != uri.userUuid || collectionUuid != uri.collectionUuid
        if (needChangeWebsocket) {
            // Cancels any earlier fetch still in flight, so its result cannot connect with a stale
            // URL.
            disposable?.dispose()
            disposable = CollectionApi.emotionParty(collectionUuid)
                .compose(ObservableUtils::ioToMain)
                .subscribe({
                    // Stores the collection UUID that was used for the request together with the
                    // fetched URL.
                    currentWebsocketData = WebsocketData(userUuid, collectionUuid, it)
                    isPaused = false
                    webSocketClient.connect(currentWebsocketData!!.websocketUrl)
                }, { it.printStackTrace() })
        } else {
            isPaused = false
            webSocketClient.connect(currentWebsocketData!!.websocketUrl)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onStop() {
        AppEventBus.getInstance().unregister(emotionListener)
        stopConnection()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        AppEventBus.getInstance().unregister(emotionListener)
        stopConnection()
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        val json: JSONObject = JSON.parseObject(bytes.utf8())
        val command = json.getIntValue("command")
        // Only command 7 is handled, and only when it parses to an EmotionUpdate; any other frame
        // is ignored.
        when (command) {
            7 -> {
                val message = EmotionMessage.parse(repository, json.getString("message"), true)
                if (message is EmotionMessage.EmotionUpdate) {
                    (commendViewModel.emotionEvent as LiveEvent<EmotionMessage>).post(message)
                }
            }
            else -> {
            }
        }
    }

    private fun stopConnection() {
        // Set first so emotionListener does nothing once paused.
        isPaused = true
        webSocketClient.disconnect()
        disposable?.dispose()
    }

    private data class WebsocketData(
        val userUuid: String,
        val collectionUuid: String,
        val websocketUrl: String
    )

    companion object {
        private const val VISITOR_UUID = "visitor_uuid"
    }
}
