/*
 * Joins a Comment with its author's UserProfile and exposes the comment's own uuid and its top
 * uuid, plus a check against the signed-in user from UserSession.
 */
package live.kuaidian.tv.model.comment.thread;

import com.alibaba.fastjson.annotation.JSONField;

import li.etc.skycommons.misc.TextUtils2;
import live.kuaidian.tv.connectivity.UserSession;
import live.kuaidian.tv.model.comment.Comment;
import live.kuaidian.tv.model.config2.UserProfile;

/// 评论
public class CommentWithUser {

    @JSONField(name = "comment")
    public Comment comment;

    @JSONField(name = "user")
    public UserProfile user;

    public CommentWithUser() {
    }

    public CommentWithUser(Comment comment, UserProfile user) {
        this.comment = comment;
        this.user = user;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getCommentUuid() {
        return this.comment.uuid;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getTopCommentUuid() {
        return this.comment.topCommentUuid;
    }

    /// @return 是否是当前用户的评论
    @JSONField(serialize = false, deserialize = false)
    public Boolean isCurrentUser() {
        // Reads the session user on every call rather than keeping it, so the result follows
        // sign-in and sign-out. With no signed-in user it gives false; otherwise the two uuids are
        // compared, which needs this.user to be set.
        UserProfile currentUser = UserSession.getInstance().getUser();
        if (currentUser == null) {
            return false;
        }
        return TextUtils2.isEqual(this.user.uuid, currentUser.uuid);
    }
}
