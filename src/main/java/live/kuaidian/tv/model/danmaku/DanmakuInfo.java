/*
 * Single danmaku record as sent by the server: text, color style, user and role uuids, like and
 * dislike counts, priority, a normal count, a timestamp and a like status. text starts as an empty
 * string, so display code gets "" rather than null when the key is absent.
 */
package live.kuaidian.tv.model.danmaku;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 弹幕信息
 */
public final class DanmakuInfo {

    /**
     * 弹幕uuid
     */
    @JSONField(name = "uuid")
    public String uuid;

    /**
     * 弹幕内容
     */
    @JSONField(name = "text")
    public String text = "";

    /**
     * 弹幕样式
     */
    @JSONField(name = "color_style")
    public int colorStyle = 0;

    /**
     * 用户uuid
     */
    @JSONField(name = "user_uuid")
    public String userUuid;

    /**
     * collection 角色的 uuid
     */
    @JSONField(name = "collection_role_uuid")
    public String collectionRoleUuid;

    /**
     * 点赞数
     */
    @JSONField(name = "like_count")
    public long likeCount;

    /**
     * 点踩数
     */
    @JSONField(name = "dislike_count")
    public long dislikeCount;

    /**
     * An int that stays 0 when the JSON omits priority.
     */
    @JSONField(name = "priority")
    public int priority;

    /**
     * A long that stays 0 when normal_count is absent.
     */
    @JSONField(name = "normal_count")
    public long normalCount;

    /**
     * 时间戳
     */
    @JSONField(name = "timestamp")
    public long timestamp;

    /**
     * Kept as a string rather than a flag, and null when the JSON omits it.
     */
    @JSONField(name = "like_status")
    public String likeStatus;

}
