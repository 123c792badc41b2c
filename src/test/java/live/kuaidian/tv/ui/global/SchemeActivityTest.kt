/*
 * Launches SchemeActivity with an ACTION_VIEW intent per link and reads what it starts. A cruciotv
 * collection link must start CollectionDetailActivity with both the collection id and the story id
 * among its extras. A link with another scheme, or a cruciotv link without its part, must start
 * nothing. In every case SchemeActivity finishes itself.
 */
package live.kuaidian.tv.ui.global

import android.content.Intent
import android.net.Uri
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A deep link from another app goes through SchemeActivity to its screen. */
@RunWith(RobolectricTestRunner::class)
class SchemeActivityTest {

    /**
     * setup runs create through resume, so the routing is decided before open returns.
     */
    private fun open(link: String) = Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    @Test
    fun aCollectionLinkOpensItsDetailPageAndTheRouterStepsAside() {
        AppDriver.consented()
        val scheme = open("cruciotv://collection/c1?story_uuid=c1s2")
        val next = shadowOf(scheme).nextStartedActivity
        assertEquals(CollectionDetailActivity::class.java.name, next.component!!.className)
        // Only extra values are compared, not keys. The story_uuid query parameter must reach the
        // detail screen as c1s2.
        assertTrue(next.extras!!.keySet().map { next.extras!!.get(it) }.containsAll(listOf("c1", "c1s2")))
        assertTrue(scheme.isFinishing)
    }

    @Test
    fun anotherSchemeOrAMissingPartOpensNothing() {
        AppDriver.consented()
        // Each link gets its own SchemeActivity, and the link is the message assertNull fails
        // with.
        for (link in listOf("https://www.streaming.example/collection/c1", "cruciotv://story_comments", "cruciotv://hybrid")) {
            val scheme = open(link)
            assertNull(link, shadowOf(scheme).nextStartedActivity)
            assertTrue(scheme.isFinishing)
        }
    }
}
