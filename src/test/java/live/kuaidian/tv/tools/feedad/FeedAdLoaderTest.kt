/*
 * Loads a feed ad placement whose three slots all yield no ad. It checks that the callback is
 * called exactly once, with null, and that this takes less than the 3 s a single slot may wait.
 */
package live.kuaidian.tv.tools.feedad

import androidx.activity.ComponentActivity
import live.kuaidian.tv.model.ad.AdPlacement
import live.kuaidian.tv.model.ad.LuckyAdInfo
import live.kuaidian.tv.model.ad.FeedAdComposite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedAdLoaderTest {

    /**
     * Builds a slot with the given channel and board id; a null id is allowed.
     */
    private fun slot(channel: String, id: String?) = LuckyAdInfo().apply {
        this.channel = channel
        luckyBoardData.id = id
    }

    @Test
    fun aPlacementWithNoFillingSlotReportsNoAdOnceWithoutWaitingOutTheSlots() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val placement = AdPlacement().apply {
            // Pangle slots are skipped, the gdt slot answers "no ad", a slot without an id is a miss.
            slots = listOf(slot("oceanengin", "tt-1"), slot("gdt", "gdt-1"), slot("gdt", null))
        }
        val results = mutableListOf<FeedAdComposite?>()

        // Wall-clock start, used for the time bound below.
        val start = System.currentTimeMillis()
        FeedAdLoader(activity, activity.lifecycle).loadFeedAds(placement) { results += it }

        // This is counted right after loadFeedAds returns, so the single callback must have run
        // during the call.
        assertEquals(1, results.size)
        assertNull(results[0])
        // Each slot may wait up to 3 s for its answer; answered slots don't.
        assertTrue(System.currentTimeMillis() - start < 3000)
    }
}
