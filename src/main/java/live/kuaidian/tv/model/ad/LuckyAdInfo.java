/*
 * JSON model of one ad slot. It carries a channel, extra and track strings, a uuid, and a nested
 * AdData read from the "data" key.
 */
package live.kuaidian.tv.model.ad;

import com.alibaba.fastjson.annotation.JSONField;

public final class LuckyAdInfo {

    @JSONField(name = "channel")
    public String channel;

    @JSONField(name = "data")
    public AdData luckyBoardData;

    @JSONField(name = "extra")
    public String extra;

    @JSONField(name = "track")
    public String track;

    @JSONField(name = "uuid")
    public String uuid;

    /**
     * Starts with an empty AdData, so when "data" is absent the field is an AdData whose id and
     * renderType are null rather than a null reference.
     */
    public LuckyAdInfo() {
        this.luckyBoardData = new AdData();
    }
}
