/*
 * Represents both failed executions and non-success HTTP responses, told apart by type. An
 * execution failure wraps the causing exception and has code 0; a response failure carries the
 * HTTP status code. RetryFunction retries only the IO type.
 */
package li.etc.skyhttpclient.exception;

import java.io.IOException;

/**
 * Http exception.
 */

public class HttpException extends IOException {
    public static final int TYPE_EXECUTE_IO_ERROR = 10;
    public static final int TYPE_HTTP_CODE_ERROR = 20;
    public final int type, code;
    public final String message;

    private HttpException(int type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
        this.message = message;
    }

    private HttpException(int type, Throwable e) {
        super(e);
        this.type = type;
        this.code = 0;
        this.message = e.getMessage();
    }


    public static HttpException createIOException(Throwable e) {
        return new HttpException(TYPE_EXECUTE_IO_ERROR, e);
    }

    public static HttpException createHttpException(int code, String message) {
        // For code 404 and message "Not Found", the stored message is "HTTP 404 Not Found".
        String cause = "HTTP " + code + " " + message;
        return new HttpException(TYPE_HTTP_CODE_ERROR, code, cause);
    }
}
