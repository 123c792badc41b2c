/*
 * Reports whether a bridge call succeeded, written and read by fastjson as a single success flag.
 */
package live.kuaidian.tv.model.bridge;

import com.alibaba.fastjson.annotation.JSONField;

public final class BridgeResult {

    @JSONField(name = "success")
    public boolean success;

    /**
     * Leaves success at its default false.
     */
    public BridgeResult() {
    }

    public BridgeResult(boolean success) {
        this.success = success;
    }
}
