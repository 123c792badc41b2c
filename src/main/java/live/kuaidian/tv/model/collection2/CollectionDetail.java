/*
 * Collection detail response with the collection's roles, a current role uuid, discussion and
 * boost-user counts, and side lists of user profiles and collections.
 */
package live.kuaidian.tv.model.collection2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.config2.UserProfile;

public class CollectionDetail {
    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles = Collections.emptyList();
    @JSONField(name = "current_role_uuid")
    public String currentRoleUuid;
    /**
     * Both counts stay zero when the JSON omits them.
     */
    @JSONField(name = "role_discussion_count")
    public int roleDiscussionCount;
    @JSONField(name = "role_boost_user_count")
    public long roleBoostUserCount;

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();
    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();
}
