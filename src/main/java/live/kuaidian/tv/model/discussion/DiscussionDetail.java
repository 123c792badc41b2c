/*
 * Discussion detail response that extends CommentFeed, adding a current discussion uuid, a list of
 * discussions, and the roles that supply avatars for those posts.
 */
package live.kuaidian.tv.model.discussion;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.comment.CommentFeed;

public class DiscussionDetail extends CommentFeed {

    @JSONField(name = "current_discussion_uuid")
    public String currentDiscussionUuid;

    /**
     * discussions and roles default to immutable empty lists, so callers can iterate them without
     * null checks when the keys are absent.
     */
    @JSONField(name = "discussions")
    public List<Discussion> discussions = Collections.emptyList();

    /**
     * role 的list集合，有对应的角色头像
     */
    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles = Collections.emptyList();

}
