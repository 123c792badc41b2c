/*
 * Carries one comment feed as flat lists of collections, stories, users and comments, plus two
 * UuidPage orderings (hot and latest) and reply pages in a string-keyed map. Every field starts as
 * an empty list, map or page, so keys missing from the response leave empty values rather than
 * null.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;
import live.kuaidian.tv.model.story.StoryItem;

public class CommentFeed {

    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();

    @JSONField(name = "stories")
    public List<StoryItem> stories = Collections.emptyList();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "comments")
    public List<Comment> comments = Collections.emptyList();

    @JSONField(name = "hot_comment_uuids")
    public UuidPage hotPage = new UuidPage();

    @JSONField(name = "latest_comment_uuids")
    public UuidPage recentPage = new UuidPage();

    @JSONField(name = "top_comment_reply_infos")
    public Map<String, CommentReplyPageHolder> topReplyCommentInfoMap = Collections.emptyMap();
}
