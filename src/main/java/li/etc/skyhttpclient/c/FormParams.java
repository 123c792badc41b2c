package li.etc.skyhttpclient.c;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set params on the Form.
 */
public final class FormParams {
    /**
     * Urlencoded Param.
     */
    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();

    /**
     * File Params.
     */
    public final ConcurrentHashMap<String, FileParam> fileParams = new ConcurrentHashMap<>();

    /**
     * Stream Params.
     */
    private final ConcurrentHashMap<String, StreamParam> streamParams = new ConcurrentHashMap<>();

    /**
     * File Param.
     */
    public static final class FileParam {
        /**
         * File.
         */
        public final File file;

        /**
         * File Content-Type.
         */
        public final String contentType;

        /**
         * File Name.
         */
        public final String fileName;

        /**
         * Param Constructor.
         *
         * @param file        File.
         * @param contentType File Content-Type.
         * @param fileName    File Name.
         */
        public FileParam(File file, String contentType, String fileName) {
            this.file = file;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    /**
     * Stream param.
     */
    public static final class StreamParam {
        /**
         * Input Stream.
         */
        public final InputStream stream;

        /**
         * Stream File Name.
         */
        public final String fileName;

        /**
         * Stream Content-Type.
         */
        public final String contentType;

        public final boolean isBinary;

        /**
         * Param Constructor.
         *
         * @param uri         Input Stream.
         * @param fileName    Stream File Name.
         * @param contentType Stream Content-Type.
         */
        public StreamParam(InputStream uri, String fileName, String contentType, boolean isBinary) {
            this.stream = uri;
            this.fileName = fileName;
            this.contentType = contentType;
            this.isBinary = isBinary;
        }
    }

    /**
     * UrlEncode Map.
     */
    public final ConcurrentHashMap<String, String> getUrlParams() {
        // Returns the live map, so a caller's changes alter these params.
        return urlParams;
    }

    /**
     * File Map.
     */
    public final ConcurrentHashMap<String, FileParam> getFileParams() {
        return fileParams;
    }

    /**
     * Live map as well; a non-empty one makes buildFormPost send multipart.
     */
    public final ConcurrentHashMap<String, StreamParam> getStreamParams() {
        return streamParams;
    }

    /**
     * Add String Param.
     */
    public final void addParam(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so pairs with a null are dropped instead
        // of throwing.
        if (key != null && value != null) {
            // A repeated key replaces the earlier value.
            urlParams.put(key, value);
        }
    }

    /**
     * Add int param.
     */
    public final void addParam(String key, int value) {
        // Unlike the String overload, a null key throws NullPointerException here.
        urlParams.put(key, String.valueOf(value));
    }

    /**
     * Add long param.
     */
    public final void addParam(String key, long value) {
        urlParams.put(key, String.valueOf(value));
    }

    /**
     * Get Param String.
     *
     * @return All params joined as key=value pairs separated by '&'.
     */
    public final String getParams() {
        // Pairs are joined as given, without URL encoding, in the map's unspecified order: for a=1
        // and b=2 either "a=1&b=2" or "b=2&a=1". An empty map gives "".
        final StringBuilder result = new StringBuilder();
        for (final ConcurrentHashMap.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) result.append("&");
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return result.toString();
    }

    @Override
    public final String toString() {
        return getParams();
    }
}
