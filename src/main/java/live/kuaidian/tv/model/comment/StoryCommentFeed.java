/*
 * Adds current_story_uuid to every field CommentFeed already maps.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

public class StoryCommentFeed extends CommentFeed {

    /// 评论所在的故事
    @JSONField(name = "current_story_uuid")
    public String currentStoryUuid;
}
