/*
 * JSON model of a leaderboard feed. A UuidPage of leaderboard ids comes from "leaderboard_uuids",
 * each LeaderBoardItem pairs a leaderboard uuid with a page of collection uuids, and the
 * leaderboards themselves are CollectionTopic objects.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.paging.UuidPage;

public class LeaderBoardFeed {

    @JSONField(name = "leaderboard_uuids")
    public UuidPage page;

    @JSONField(name = "leaderboard_items")
    public List<LeaderBoardItem> leaderBoardItems;

    @JSONField(name = "leaderboards")
    public List<CollectionTopic> leaderBoards;

    /**
     * All three fields start non-null, so a response missing any key still yields empty values.
     */
    public LeaderBoardFeed() {
        this.leaderBoardItems = Collections.emptyList();
        this.leaderBoards = Collections.emptyList();
        this.page = new UuidPage();
    }
}
