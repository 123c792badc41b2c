/*
 * Holds one UuidPage of comment uuids alongside Comment and UserProfile lists; all three start
 * non-null, so absent keys read as empty.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;

public class CommentListResult {

    @JSONField(name = "comment_uuids")
    public UuidPage page = new UuidPage();

    @JSONField(name = "comments")
    public List<Comment> comments = Collections.emptyList();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

}
