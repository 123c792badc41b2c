/*
 * JSON model of one leaderboard's contents: the leaderboard's uuid and a UuidPage of collection
 * uuids, which starts as a fresh empty page when the key is absent.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import live.kuaidian.tv.model.paging.UuidPage;

public final class LeaderBoardItem {

    @JSONField(name = "collection_uuids")
    public UuidPage page = new UuidPage();

    @JSONField(name = "leaderboard_uuid")
    public String leaderBoardUuid;

}
