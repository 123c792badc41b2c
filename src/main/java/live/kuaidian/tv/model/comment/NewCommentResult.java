/*
 * Reports the uuid of a newly posted comment along with user and comment lists; both lists start
 * empty, while newCommentUuid stays null when the key is absent.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.config2.UserProfile;

public class NewCommentResult {

    @JSONField(name = "new_comment_uuid")
    public String newCommentUuid;

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "comments")
    public List<Comment> comments = Collections.emptyList();

}
