/*
 * Two int counters for system and comment notifications, each zero when absent.
 */
package live.kuaidian.tv.model.notify;

import com.alibaba.fastjson.annotation.JSONField;

public class NotifyCounts {
    @JSONField(name = "system_count")
    public int systemCount;
    @JSONField(name = "comment_count")
    public int commentCount;
}
