/*
 * Pairs a comment with the comment it answers, both as CommentWithUser, and decides whether the
 * answered comment should appear beside it.
 */
package live.kuaidian.tv.model.comment.thread;

import com.alibaba.fastjson.annotation.JSONField;

import li.etc.skycommons.misc.TextUtils2;

/**
 * 评论（用户资料 + 评论 + 回复）的组合
 */
public final class CommentThread {

    @JSONField(name = "data")
    public CommentWithUser data;

    @JSONField(name = "reply")
    public CommentWithUser reply;

    public CommentThread() {
    }

    public CommentThread(CommentWithUser data, CommentWithUser reply) {
        this.data = data;
        this.reply = reply;
    }

    @JSONField(deserialize = false, serialize = false)
    public final String getTopCommentUuid() {
        return data.getTopCommentUuid();
    }

    /**
     * 只有 top_comment_uuid 和回复的 comment_uuid 不同时才显示回复
     */
    @JSONField(serialize = false, deserialize = false)
    public final Boolean needShowReply() {
        if (reply == null) {
            return false;
        }
        // If data's top comment uuid is "A", a reply whose uuid is "A" is the top comment itself
        // and gives false, while a reply "B" gives true; data must be set here.
        return !TextUtils2.isEqual(data.getTopCommentUuid(), reply.getCommentUuid());
    }
}
