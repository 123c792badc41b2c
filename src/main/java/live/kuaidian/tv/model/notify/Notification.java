/*
 * Single notification entry as read from JSON.
 */
package live.kuaidian.tv.model.notify;

import com.alibaba.fastjson.annotation.JSONField;

public final class Notification {
    @JSONField(name = "uuid")
    public String uuid;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "action")
    public String action;
    @JSONField(name = "is_unread")
    public boolean isUnread;
    @JSONField(name = "is_available")
    public boolean isAvailable;
    @JSONField(name = "create_time")
    public long createTime;
    @JSONField(name = "from_user_uuid")
    public String fromUserUuid;
    /**
     * With no name set, the field name is used, and the id is also read from any of these three
     * alternate keys, so story comment, discussion and discussion comment notices fill one field.
     */
    @JSONField(alternateNames = {
            "story_comment_uuid",
            "c_discussion_uuid",
            "c_discussion_comment_uuid"
    })
    public String targetUuid;
}
