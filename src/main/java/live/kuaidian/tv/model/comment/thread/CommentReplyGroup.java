/*
 * Groups one main CommentThread with an ordered list of reply threads. The add methods append or
 * insert replies and are kept out of JSON; a list passed to the two-argument constructor is used
 * as given.
 */
package live.kuaidian.tv.model.comment.thread;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**   
  * @Description: 回复分组对象，构成一个大评论框。
  */   
public final class CommentReplyGroup {

    @JSONField(name = "mainComment")
    public CommentThread mainComment;

    @JSONField(name = "replyComments")
    public List<CommentThread> replyComments = new ArrayList<>();


    public CommentReplyGroup() {
    }

    public CommentReplyGroup(CommentThread mainComment) {
        this.mainComment = mainComment;
    }

    public CommentReplyGroup(CommentThread mainComment, List<CommentThread> comments) {
        this.mainComment = mainComment;
        this.replyComments = comments;
    }


    @JSONField(deserialize = false, serialize = false)
    public final void addComment(CommentThread comment) {
        this.replyComments.add(comment);
    }

    @JSONField(deserialize = false, serialize = false)
    public final void addComment(CommentThread comment, int index) {
        // An empty list takes the comment whatever the index is. Otherwise only an index from 0 to
        // size minus one inserts, shifting later replies right, and an index equal to size or
        // outside that range leaves the list unchanged. For example, with two replies, index 1
        // inserts between them and index 2 does nothing.
        if (this.replyComments.isEmpty()) {
            this.replyComments.add(comment);
        } else if (index >= 0 && index < this.replyComments.size()) {
            this.replyComments.add(index, comment);
        }
    }

    @JSONField(deserialize = false, serialize = false)
    public final void addComments(List<CommentThread> comments) {
        this.replyComments.addAll(comments);
    }

    @JSONField(deserialize = false, serialize = false)
    public final void addComments(List<CommentThread> comments, int index) {
        // Same index rule as the single-comment overload, applied to the whole list at once.
        if (this.replyComments.isEmpty()) {
            this.replyComments.addAll(comments);
        } else if (index >= 0 && index < this.replyComments.size()) {
            this.replyComments.addAll(index, comments);
        }
    }

}
