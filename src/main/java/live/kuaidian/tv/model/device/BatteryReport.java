/*
 * Carries one integer under the key battery, which is 0 when absent.
 */
package live.kuaidian.tv.model.device;

import com.alibaba.fastjson.annotation.JSONField;

public class BatteryReport {
    @JSONField(name = "battery")
    public int battery;
}
