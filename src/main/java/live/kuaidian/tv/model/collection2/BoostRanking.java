/*
 * Boost leaderboard response: a uuid page gives the user order and paging, a map holds one boost
 * value per key, and users carries the profiles.
 */
package live.kuaidian.tv.model.collection2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;

public class BoostRanking {
    @JSONField(name = "user_uuids")
    public UuidPage page = new UuidPage();
    @JSONField(name = "user_boost_values")
    public Map<String, Long> userBoostMap = Collections.emptyMap();
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();
    /**
     * Starts at -1, so a negative value means the response did not supply a rank.
     */
    @JSONField(name = "current_user_boost_rank")
    public int currentUserBoostRank = -1;
}
