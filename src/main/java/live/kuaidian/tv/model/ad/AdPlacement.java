/*
 * JSON model of an ad placement: a render mode and its slots. slots starts as an immutable empty
 * list, so a response without "slots" leaves a non-null list that cannot be added to.
 */
package live.kuaidian.tv.model.ad;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class AdPlacement {

    @JSONField(name = "render_mode")
    public String renderMode;

    @JSONField(name = "slots")
    public List<LuckyAdInfo> slots = Collections.emptyList();
}
