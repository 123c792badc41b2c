/*
 * Describes a request passed across the bridge: a method, a path, string parameters and a raw JSON
 * body, each bound by fastjson to the same-named key.
 */
package live.kuaidian.tv.model.bridge;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Map;

/**
 * params starts as an immutable empty map, so it is not null when the JSON omits the key, but
 * putting into that default throws UnsupportedOperationException.
 */
public class BridgeRequest {

    /**
     * 请求方法
     */
    @JSONField(name = "method")
    public String method;

    /**
     * 待执行的路径
     */
    @JSONField(name = "path")
    public String path;

    /**
     * 参数
     */
    @JSONField(name = "params")
    public Map<String, String> params = Collections.emptyMap();

    /**
     * Json格式的字符串
     */
    @JSONField(name = "json")
    public String json;

}
