/*
 * JSON model of a collection topic, also used as a leaderboard entry in LeaderBoardFeed. It has a
 * title, top text, update tips, a uuid and a list of item trend strings.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public final class CollectionTopic {

    /**
     * Immutable empty list by default, so adding to it before fastjson assigns a real list throws
     * UnsupportedOperationException.
     */
    @JSONField(name = "item_trends")
    public List<String> itemTrends = Collections.emptyList();

    @JSONField(name = "top")
    public String top;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "update_tips")
    public String updateTips;

    @JSONField(name = "uuid")
    public String uuid;

}
