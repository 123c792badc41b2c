/*
 * Checks that ShareRequests builders produce ShareEntity objects whose fields survive a fastjson
 * round trip. The entity travels to the share screen that way, so each builder's result is
 * serialized and parsed back before its fields are read.
 */
package li.etc.share.util

import com.alibaba.fastjson.JSON
import li.etc.share.model.ShareEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareRequestsTest {

    // ShareActivity gets the entity as the fastjson string the app puts under "JSON".
    private fun handOver(entity: ShareEntity) = JSON.parseObject(JSON.toJSONString(entity), ShareEntity::class.java)

    @Test
    fun sharesReachTheShareScreenWhole() {
        val link = handOver(ShareRequests.newLinkShareWithFlag("qq", "t", "d", "https://a.example/s", "https://a.example/t.jpg", "{\"id\":1}", null))
        assertEquals(1, link.shareType)
        assertEquals("qq", link.shareChannel)
        assertEquals("https://a.example/s", link.url)
        assertEquals("{\"id\":1}", link.shareMarkDoneRequest)
        assertFalse(link.manualShareMarkDone)
        // The https thumbnail still counts as an http uri for BitmapLoader after the round trip,
        // so it is treated as a remote image.
        assertTrue(BitmapLoader.isHttpUri(link.thumbUri))

        val video = handOver(ShareRequests.newVideoShare("douyin", "/data/v.mp4", listOf("a", "b"), null))
        assertEquals(4, video.shareType)
        assertEquals("/data/v.mp4", video.videoLocalPath)
        assertEquals(listOf("a", "b"), video.tags)
    }
}
