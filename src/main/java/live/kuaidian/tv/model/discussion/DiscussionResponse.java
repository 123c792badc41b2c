/*
 * Response after a post is sent or discussions are loaded: the new post's uuid, whether to switch
 * to the author-only tab, and the posts together with the users, collections and roles they
 * reference.
 */
package live.kuaidian.tv.model.discussion;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.config2.UserProfile;

public class DiscussionResponse {

    /**
     * 用户新发的帖子的uuid
     */
    @JSONField(name = "new_discussion_uuid")
    public String newDiscussUuid;

    /**
     * 是否跳转到只看作者的Tab
     */
    @JSONField(name = "goto_author_only_tab")
    public boolean gotoAuthorOnlyTab;

    /**
     * The field is named discusses but maps the discussions key; it and the lists below default to
     * immutable empty lists, so adding to them without first replacing them throws.
     */
    @JSONField(name = "discussions")
    public List<Discussion> discusses = Collections.emptyList();

    /**
     * 帖子对应的用户数据
     */
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    /**
     * 对应帖子中的 collection_uuid, 里面有collection的信息
     */
    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();

    /**
     * role 的list集合，有对应的角色头像
     */
    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles = Collections.emptyList();

}
