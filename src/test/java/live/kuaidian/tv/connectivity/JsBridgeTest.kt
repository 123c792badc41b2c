/*
 * Plain JUnit tests of JsBridge.dispatchMessage, run without Robolectric. The listener is a
 * dynamic proxy that records each method invoked on it, with its first argument cast to
 * BridgeAction, and returns null. The tests show that a cruciojs: message is routed by its name
 * field to one listener method, and that dispatchMessage returns true for every cruciojs: message
 * and false for anything else.
 */
package live.kuaidian.tv.connectivity

import live.kuaidian.tv.model.bridge.BridgeAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

class JsBridgeTest {

    /**
     * JUnit creates a new test-class instance for each test, so every test starts with an empty
     * list.
     */
    private val calls = mutableListOf<Pair<String, BridgeAction>>()
    private val listener = Proxy.newProxyInstance(
        JsBridgeListener::class.java.classLoader, arrayOf(JsBridgeListener::class.java)
    ) { _, method, args -> calls += method.name to args[0] as BridgeAction; null } as JsBridgeListener

    @Test
    fun bridgeUrlsGoToTheHandlerOfTheirName() {
        assertTrue(JsBridge.dispatchMessage(
            """cruciojs:{"handlerId":"h7","name":"net.request","data":"{\"method\":\"GET\",\"path\":\"/v1/user/credits/balance\"}"}""",
            listener
        ))
        assertTrue(JsBridge.dispatchMessage("""cruciojs:{"handlerId":"h8","name":"utils.userDefaults.get","data":"k"}""", listener))

        // "net.request" is routed to netRequest and "utils.userDefaults.get" to getUserDefault, in
        // the order the messages were dispatched.
        assertEquals(listOf("netRequest", "getUserDefault"), calls.map { it.first })
        assertEquals("h7", calls[0].second.handlerId)
        assertEquals("""{"method":"GET","path":"/v1/user/credits/balance"}""", calls[0].second.data)
        assertEquals("k", calls[1].second.data)
    }

    @Test
    fun otherMessagesReachNoHandler() {
        assertFalse(JsBridge.dispatchMessage("https://www.streaming.example/page", listener))
        assertFalse(JsBridge.dispatchMessage(null, listener))
        // A bridge URL is taken even when its name is unknown or its JSON is broken.
        assertTrue(JsBridge.dispatchMessage("""cruciojs:{"handlerId":"h9","name":"action.unknown"}""", listener))
        assertTrue(JsBridge.dispatchMessage("cruciojs:{not json", listener))
        // The unknown name and the broken JSON are both taken, yet neither reaches a listener
        // method.
        assertTrue(calls.isEmpty())
    }
}
