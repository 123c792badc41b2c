/*
 * Checks how HttpRequest turns its FormParams into OkHttp requests. get() merges the params into
 * the URL's query, and buildFormPost() makes a urlencoded FormBody, or a multipart body once
 * fileParams has an entry. postJson() sends a raw JSON string. Bodies are written into an okio
 * Buffer, so the assertions read the bytes that would actually be sent.
 */
package li.etc.skyhttpclient.c

import okhttp3.FormBody
import okhttp3.MultipartBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class HttpRequestTest {

    @Test
    fun getPutsUrlParamsIntoTheQueryAndKeepsExistingOnes() {
        val request = HttpRequest.create("https://api.example.test/v1/list?tab=hot")
        request.params = FormParams().apply {
            // The space and the & must be percent-encoded so the value comes back whole from
            // queryParameter instead of splitting off another parameter.
            addParam("cursor", "a b&c")
            // A non-string value is sent as its text, so 20 is read back as "20".
            addParam("count", 20)
        }

        val built = request.get()

        assertEquals("GET", built.method())
        assertEquals("hot", built.url().queryParameter("tab"))
        assertEquals("a b&c", built.url().queryParameter("cursor"))
        assertEquals("20", built.url().queryParameter("count"))
    }

    @Test
    fun formPostSendsUrlencodedFieldsAndMultipartOnceAFileIsAdded() {
        val request = HttpRequest.create("https://api.example.test/v1/form")
        request.params = FormParams().apply { addParam("name", "x") }

        val form = request.buildFormPost().body() as FormBody
        assertEquals(1, form.size())
        assertEquals("name", form.name(0))
        assertEquals("x", form.value(0))

        // A real file is needed because writing the multipart body copies its bytes; deleteOnExit
        // removes it when the JVM ends.
        val file = File.createTempFile("upload", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        request.params.fileParams["image"] = FormParams.FileParam(file, "image/png", "a.png")
        val multipart = request.buildFormPost().body() as MultipartBody

        assertEquals(MultipartBody.FORM, multipart.type())
        // Two parts: the plain name field and the file.
        assertEquals(2, multipart.size())
        val bytes = Buffer().also { multipart.writeTo(it) }.readUtf8()
        assertTrue(bytes.contains("name=\"image\"; filename=\"a.png\""))
        assertTrue(bytes.contains("Content-Type: image/png"))
    }

    @Test
    fun postJsonSendsTheJsonWithOneJsonContentType() {
        val built = HttpRequest.create("https://api.example.test/v1/login").postJson("{\"code\":\"1\"}")

        assertEquals("POST", built.method())
        // headers() returns every value for the name, so a one-item list shows the content type is
        // set exactly once.
        assertEquals(listOf("application/json; charset=utf-8"), built.headers("content-type"))
        assertEquals("{\"code\":\"1\"}", Buffer().also { built.body()!!.writeTo(it) }.readUtf8())
    }
}
