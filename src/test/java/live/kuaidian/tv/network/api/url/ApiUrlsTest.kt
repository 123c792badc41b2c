/*
 * Loads the server's constants so that ApiUrls has its image URL template. It then checks that the
 * icon, JPEG and format builders fill that template's uuid, width and format placeholders. The
 * helper filled() builds the expected URL by plain string replacement on the same template, so the
 * test holds for whatever template the server sends.
 */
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
        // HttpExecutor needs a config before ConstantApi can make its call.
        HttpExecutor.init(HttpExecutor.Config())
        // The stand-in server's constants: https://img.streaming.example/{uuid}?w={width}&f={format}.
        // ApiUrls keeps the first template it sees for the process, so after a test in this sandbox
        // that built an image URL before it had constants, it fills the app's built-in one.
        ConstantRepository.saveConstant(ConstantApi.getConstants().blockingGet())
        fun filled(uuid: String, width: Int, format: String) =
            ApiUrls.ImageUrls.imageUrlPattern.replace("{uuid}", uuid).replace("{width}", "$width").replace("{format}", format)

        // Icon widths go up to the next bucket (24, 48, 72 dp); larger ones pass through.
        assertEquals(filled("i1", ViewUtils.dpToPx(48f), "webp"), ApiUrls.ImageUrls.buildIconUrl("i1", ViewUtils.dpToPx(30f)))
        // 500 px is above the largest bucket, so it is used as given.
        assertEquals(filled("i1", 500, "webp"), ApiUrls.ImageUrls.buildIconUrl("i1", 500))
        assertEquals(filled("i2", 640, "jpeg"), ApiUrls.ImageUrls.buildJpegUrl("i2", 640))
        // A null uuid gives a null URL rather than a filled template.
        assertNull(ApiUrls.ImageUrls.buildUrlWithFormat(null, 640))
    }
}
