/*
 * Carries one integer under the key battery, with the same JSON shape as BatteryReport.
 */
package live.kuaidian.tv.model.device;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceBattery {
    @JSONField(name = "battery")
    public int battery;
}
