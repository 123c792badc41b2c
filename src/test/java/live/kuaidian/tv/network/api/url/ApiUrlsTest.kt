package live.kuaidian.tv.network.api.url

import android.content.Context
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.App
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.network.api.ConstantApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiUrlsTest {

    @Test
    fun imageUrlsFillTheServedTemplate() {
        App::class.java.getDeclaredField("context").apply { isAccessible = true }
            .set(null, RuntimeEnvironment.getApplication() as Context)
        HttpExecutor.init(HttpExecutor.Config())
        // The stand-in server's constants: https://img.streaming.example/{uuid}?w={width}&f={format}
        ConstantRepository.saveConstant(ConstantApi.getConstants().blockingGet())

        // Icon widths go up to the next bucket (24, 48, 72 dp); larger ones pass through.
        assertEquals(
            "https://img.streaming.example/i1?w=${ViewUtils.dpToPx(48f)}&f=webp",
            ApiUrls.ImageUrls.buildIconUrl("i1", ViewUtils.dpToPx(30f))
        )
        assertEquals("https://img.streaming.example/i1?w=500&f=webp", ApiUrls.ImageUrls.buildIconUrl("i1", 500))
        assertEquals("https://img.streaming.example/i2?w=640&f=jpeg", ApiUrls.ImageUrls.buildJpegUrl("i2", 640))
        assertNull(ApiUrls.ImageUrls.buildUrlWithFormat(null, 640))
    }
}
