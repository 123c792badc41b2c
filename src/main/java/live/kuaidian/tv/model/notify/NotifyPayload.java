/*
 * Notification feed page: the uuid page gives order and paging, notifies holds the entries, and
 * the other lists carry the collections, stories, users, discussions, comments and roles the
 * response includes. Every list starts empty rather than null.
 */
package live.kuaidian.tv.model.notify;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.comment.Comment;
import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.discussion.Discussion;
import live.kuaidian.tv.model.paging.UuidPage;
import live.kuaidian.tv.model.story.StoryItem;

public class NotifyPayload {
    @JSONField(name = "notify_uuids")
    public UuidPage page = new UuidPage();
    @JSONField(name = "notifies")
    public List<Notification> notifies = Collections.emptyList();
    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();
    @JSONField(name = "stories")
    public List<StoryItem> stories = Collections.emptyList();
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();
    @JSONField(name = "discussions")
    public List<Discussion> discussions = Collections.emptyList();
    /**
     * Story and discussion comments come under separate keys but share the Comment type, so which
     * list an entry sits in depends only on its key.
     */
    @JSONField(name = "story_comments")
    public List<Comment> storyComments = Collections.emptyList();
    @JSONField(name = "discussion_comments")
    public List<Comment> discussionComments = Collections.emptyList();
    @JSONField(name = "collection_roles")
    public List<CollectionRole> collectionRoles = Collections.emptyList();
}
