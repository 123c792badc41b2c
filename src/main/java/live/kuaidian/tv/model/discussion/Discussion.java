/*
 * A single discussion post as returned by the server: uuids for the post, author, story,
 * collection and role, a creation time, availability and edit flags, like state and counts, the
 * text, and attached images. Boolean and numeric fields default to false and 0 when the JSON omits
 * them, and images defaults to an immutable empty list.
 */
package live.kuaidian.tv.model.discussion;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.media.ImageInfo;

public final class Discussion {

    /**
     * 帖子的uuid
     */
    @JSONField(name = "uuid")
    public String uuid;

    /**
     * 作者的uuid
     */
    @JSONField(name = "author_uuid")
    public String authorUuid;

    /**
     * 故事uuid
     */
    @JSONField(name = "story_uuid")
    public String storyUuid;

    /**
     * 创建时间
     */
    @JSONField(name = "create_time")
    public long createTime;

    /**
     * 是否可用
     */
    @JSONField(name = "is_available")
    public boolean isAvailable;

    /**
     * 后台返回是否可以编辑
     */
    @JSONField(name = "is_editable")
    public boolean isEditable;

    /**
     * A boolean that stays false when is_liked is absent.
     */
    @JSONField(name = "is_liked")
    public boolean isLiked;

    /**
     * Like and comment counts are longs and stay 0 when their keys are absent.
     */
    @JSONField(name = "like_count")
    public long likeCount;

    @JSONField(name = "comment_count")
    public long commentCount;

    /**
     * 文本描述
     */
    @JSONField(name = "text")
    public String text;

    /**
     * collection 的uuid
     */
    @JSONField(name = "collection_uuid")
    public String collectionUuid;

    /**
     * collection 角色的uuid
     */
    @JSONField(name = "collection_role_uuid")
    public String roleUuid;

    /**
     * 图片的信息
     */
    @JSONField(name = "images")
    public List<ImageInfo> images = Collections.emptyList();

}
