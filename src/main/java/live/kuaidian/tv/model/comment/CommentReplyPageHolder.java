/*
 * Wraps the reply_comment_uuids UuidPage that serves as the value type of CommentFeed's reply map.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import live.kuaidian.tv.model.paging.UuidPage;

public final class CommentReplyPageHolder {

    @JSONField(name = "reply_comment_uuids")
    public UuidPage page = new UuidPage();

}
