/*
 * Builds OkHttp Request objects for one fixed url. GET extends the url's query from the form
 * params. POST sends a form-urlencoded or multipart body, depending on what the params hold. PUT,
 * PATCH, DELETE and POST can also carry a JSON body. Callers make an instance with create, may
 * assign params, then call one builder method; params is read at that moment and never changed
 * here. Stream params are sent through StreamRequestBody, which copies the stream into the
 * outgoing sink and then closes it.
 */
package li.etc.skyhttpclient.c;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request Wrapper.
 */

public final class HttpRequest {
    private HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Factory method.
     *
     * @param url Final url.
     */
    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    /**
     * Request Url.
     */
    public final String url;

    /**
     * Request Params.
     */
    public FormParams params;

    /**
     * Get Request.
     *
     * @return Request instance.
     */
    public final Request get() {
        // Only the url params reach the query string; file and stream params play no part in a
        // GET.
        return new Request.Builder()
                .url(buildUrl(url, params))
                .build();
    }

    /**
     * Picks the body type from the params. No params gives an empty form body, and only string
     * params give a form-urlencoded body. Any file or stream param switches the whole body to
     * multipart/form-data, with the string params sent as plain parts.
     */
    public final Request buildFormPost() {
        final Request.Builder builder = new Request.Builder().url(url);
        RequestBody body;
        FormParams formParams = params;
        if (formParams == null) {
            body = new FormBody.Builder().build();
        } else if (formParams.getFileParams().isEmpty() && formParams.getStreamParams().isEmpty()) {
            final FormBody.Builder formBuilder = new FormBody.Builder();
            for (ConcurrentHashMap.Entry<String, String> entry : formParams.getUrlParams().entrySet())
                formBuilder.add(entry.getKey(), entry.getValue());
            body = formBuilder.build();
        } else {
            final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);

            // Parts go in as string fields, then files, then streams. Within each group the order
            // follows ConcurrentHashMap iteration, not the order in which the params were added.
            for (ConcurrentHashMap.Entry<String, String> entry : formParams.getUrlParams().entrySet())
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());

            for (ConcurrentHashMap.Entry<String, FormParams.FileParam> entry : formParams.getFileParams().entrySet()) {
                FormParams.FileParam value = entry.getValue();
                // The file's contents are read when the request body is written, not while the
                // request is built.
                RequestBody fileBody = RequestBody.create(MediaType.parse(value.contentType), value.file);
                multipartBuilder.addFormDataPart(entry.getKey(), value.fileName, fileBody);
            }

            for (ConcurrentHashMap.Entry<String, FormParams.StreamParam> entry : formParams.getStreamParams().entrySet()) {
                FormParams.StreamParam value = entry.getValue();
                // This part reports length -1, which leaves the whole multipart body without a
                // known length.
                RequestBody streamBody = StreamRequestBody.create(MediaType.parse(value.contentType), value.stream);
                multipartBuilder.addFormDataPart(entry.getKey(), value.fileName, streamBody);
            }
            body = multipartBuilder.build();
        }
        return builder.post(body).build();
    }


    public final Request postJson(String json) {
        // The same media type is given to the body and written as an explicit header. Removing
        // first keeps a single content-type header on the builder.
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(contentType, json);
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .removeHeader("content-type")
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }

    public final Request deleteJson(String json) {
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        // A null or empty json becomes "{}", so the DELETE always carries a JSON object body;
        // putJson and patchJson do the same.
        RequestBody requestBody = RequestBody.create(contentType, TextUtils.isEmpty(json) ? "{}" : json);
        return new Request.Builder()
                .url(url)
                .delete(requestBody)
                .removeHeader("content-type")
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }

    public final Request putJson(String json) {
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(contentType, TextUtils.isEmpty(json) ? "{}" : json);
        return new Request.Builder()
                .url(url)
                .put(requestBody)
                .removeHeader("content-type")
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }

    public final Request patchJson(String json) {
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(contentType, TextUtils.isEmpty(json) ? "{}" : json);
        return new Request.Builder()
                .url(url)
                .patch(requestBody)
                .removeHeader("content-type")
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }

    /**
     * Request body backed by an input stream.
     */
    static final class StreamRequestBody extends RequestBody {
        /**
         * Input Stream.
         */
        private final InputStream stream;

        /**
         * Stream Content-Type.
         */
        private final MediaType contentType;

        /**
         * Param Constructor.
         *
         * @param contentType Stream Content-Type.
         * @param stream      Input Stream.
         */
        StreamRequestBody(final MediaType contentType, final InputStream stream) {
            this.contentType = contentType;
            this.stream = stream;
        }


        static StreamRequestBody create(MediaType contentType, InputStream stream) {
            return new StreamRequestBody(contentType, stream);
        }

        @Override
        public final MediaType contentType() {
            return contentType;
        }

        @Override
        public final long contentLength() {
            // The remaining size of a stream is not known in advance (available() is only an
            // estimate), so the length is declared unknown and the body is sent without one.
            return -1;
        }

        @Override
        public final void writeTo(BufferedSink sink) throws IOException {
            // Declared outside the try so finally can close it, even when writeAll fails. Closing
            // the Okio source also closes the wrapped stream, so this body can be written only
            // once.
            Source source = null;
            try {
                source = Okio.source(stream);
                sink.writeAll(source);
            } finally {
                Util.closeQuietly(source);
            }
        }
    }

    /**
     * Url Params to urlencoded.
     */
    public static HttpUrl buildUrl(String url, FormParams params) {
        // Returns null when the url cannot be parsed, and the parsed url unchanged when there are
        // no url params.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (params == null || params.getUrlParams().isEmpty() || httpUrl == null) return httpUrl;

        ConcurrentHashMap<String, String> urlParams = params.getUrlParams();
        final HttpUrl.Builder builder = httpUrl.newBuilder();
        // Appends after any query already in the url, and addQueryParameter percent-encodes each
        // pair. For example, with params {page=2}, a url ending in ?q=a becomes ?q=a&page=2.
        for (ConcurrentHashMap.Entry<String, String> entry : urlParams.entrySet())
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        return builder.build();
    }
}
