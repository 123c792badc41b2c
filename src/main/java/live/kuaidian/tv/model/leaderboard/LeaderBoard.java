/*
 * Leaderboard response: a UuidPage for paging leaderboard uuids, plus the collections, leaderboard
 * items, leaderboards and users they refer to. Each field starts non-null, so a response missing a
 * key still yields an empty list or a fresh page.
 */
package live.kuaidian.tv.model.leaderboard;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.collection4.CollectionTopic;
import live.kuaidian.tv.model.collection4.LeaderBoardItem;
import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;

public class LeaderBoard {

    @JSONField(name = "leaderboard_uuids")
    public UuidPage page = new UuidPage();

    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();

    @JSONField(name = "leaderboard_items")
    public List<LeaderBoardItem> leaderBoardItems = Collections.emptyList();

    /**
     * The leaderboards key is read into CollectionTopic objects rather than into a separate
     * leaderboard type.
     */
    @JSONField(name = "leaderboards")
    public List<CollectionTopic> leaderBoards = Collections.emptyList();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

}
