/*
 * A batch of danmaku entries with the uuid sent as current_danmaku_uuid; the list defaults to an
 * immutable empty list.
 */
package live.kuaidian.tv.model.danmaku;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class DanmakuBatch {

    @JSONField(name = "danmakus")
    public List<DanmakuInfo> danmakus = Collections.emptyList();

    @JSONField(name = "current_danmaku_uuid")
    public String uuid;

}
