/*
 * Maps one comment from JSON, covering its text, images, like state, author and place in a reply
 * chain through the top and reply comment uuids, and derives preview strings for lists.
 */
package live.kuaidian.tv.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import li.etc.skycommons.misc.TextUtils2;
import li.etc.skycommons.util.CollectionUtils;
import live.kuaidian.tv.model.media.ImageInfo;

public final class Comment {

    @JSONField(name = "uuid")
    public String uuid;

    @JSONField(name = "type")
    public String type;

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "images")
    public List<ImageInfo> images = Collections.emptyList();

    @JSONField(name = "create_time")
    public long createTime;

    @JSONField(name = "is_liked")
    public boolean isLiked;

    @JSONField(name = "like_count")
    public long likeCount;
    @JSONField(name = "is_available")
    public boolean isAvailable;
    @JSONField(name = "is_editable")
    public boolean isEditable;

    @JSONField(name = "author_uuid")
    public String authorUuid;

    @JSONField(name = "top_comment_uuid")
    public String topCommentUuid;

    @JSONField(name = "reply_comment_uuid")
    public String replyCommentUuid;

    /**
     * Read from either the story_uuid or the discussion_uuid key, so one field serves both kinds
     * of target.
     */
    @JSONField(alternateNames = {"story_uuid", "discussion_uuid",})
    public String targetUuid;

    @JSONField(name = "total_reply_count")
    public int totalReplyCount;
    /// 是否是本故事作者评论
    @JSONField(name = "is_collection_author")
    public boolean isCollectionAuthor;


    // @return 评论内容，有图片则在文本前面加 [图片]
    @JSONField(deserialize = false, serialize = false)
    public final String displayText() {
        // Checked in order: type "image" gives only the marker; type "text" with a non-empty
        // images list puts the marker before the text, so text "hi" with one image gives "[图片]hi";
        // any other case, including a text comment without images, returns text as is, which may
        // be null.
        if (TextUtils2.isEqual(type, "image")) {
            return "[图片]";
        } else if (TextUtils2.isEqual(type, "text") && !CollectionUtils.isEmpty(images)) {
            return "[图片]" + text;
        } else {
            return text;
        }
    }

    /// 单行显示评论内容
    @JSONField(serialize = false, deserialize = false)
    public final String displaySingleLineText() {
        // Unlike displayText, this ignores type and adds the marker whenever images is non-empty,
        // after passing text through TextUtils2.toSingleLine.
        if (!CollectionUtils.isEmpty(images)) {
            return "[图片]" + TextUtils2.toSingleLine(text);
        } else {
            return TextUtils2.toSingleLine(text);
        }
    }

}
