/*
 * Returns a page of reply uuids for the comment named by currentCommentUuid, together with user
 * and comment lists; the page and both lists default to empty, while currentCommentUuid stays null
 * when absent.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;

public class CommentReplyResult {

    @JSONField(name = "current_comment_uuid")
    public String currentCommentUuid;

    @JSONField(name = "reply_comment_uuids")
    public UuidPage page = new UuidPage();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "comments")
    public List<Comment> comments = Collections.emptyList();

}
