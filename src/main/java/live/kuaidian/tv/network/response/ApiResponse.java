/*
 * Parses an API response envelope: create reads the JSON text, takes code and msg, throws
 * ApiResponseException when code is not 0, and otherwise parses the data value into the given
 * class. Because code starts at -1, a body with no code key, or one that parses to null, is
 * treated as a failure.
 */
package live.kuaidian.tv.network.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import live.kuaidian.tv.network.exception.ApiResponseException;

public final class ApiResponse<T> {
    public T data;
    public String message;
    public int code = -1;

    @JSONField(deserialize = false, serialize = false)
    public static <T> ApiResponse<T> create(String responseBody, Class<? extends T> cls) throws ApiResponseException {
        ApiResponse<T> response = new ApiResponse<>();
        // May be null, which both helpers check before reading keys.
        JSONObject responseObj = JSON.parseObject(responseBody);
        response.parseCodeAndMsg(responseObj);
        if (response.code != 0) {
            String data = null;
            if (responseObj != null) {
                data = responseObj.getString("data");
            }
            throw ApiResponseException.failureCodeException(response.code, response.message, data);
        }

        // A failed data parse is swallowed inside parseJson, so a returned response can still have
        // null data.
        response.parseJson(responseObj, cls);
        return response;
    }

    @JSONField(deserialize = false, serialize = false)
    private void parseCodeAndMsg(JSONObject responseObj) {
        if (responseObj == null) {
            return;
        }
        // Without a code key, code keeps -1 and create throws.
        if (responseObj.containsKey("code")) {
            code = responseObj.getIntValue("code");
        }

        if (responseObj.containsKey("msg")) {
            message = responseObj.getString("msg");
        }
    }

    @JSONField(deserialize = false, serialize = false)
    private void parseJson(JSONObject responseObj, Class<? extends T> cls) {
        if (responseObj == null) {
            return;
        }

        // The "data" value is read as raw text, whatever its JSON type, and parsed inside the try.
        if (responseObj.containsKey("data")) {
            try {
                String dataStr = responseObj.getString("data");
                data = JSON.parseObject(dataStr, cls);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
