/*
 * JSON model of a recommendation response. It holds the collections and users along with two
 * uuids: the current collection and the recommended collection. Both uuid fields stay null when
 * their keys are missing.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.config2.UserProfile;

public class RecommendedCollectionFeed {

    @JSONField(name = "collections")
    public List<Collection2> collections;

    @JSONField(name = "users")
    public List<UserProfile> users;

    @JSONField(name = "current_collection_uuid")
    public String currentCollectionUuid;

    @JSONField(name = "recommend_collection_uuid")
    public String recommendCollectionUuid;

    /**
     * The two lists start as immutable empty lists, so a response missing either key yields an
     * empty list rather than null.
     */
    public RecommendedCollectionFeed() {
        this.collections = Collections.emptyList();
        this.users = Collections.emptyList();
    }
}
