/*
 * Maps one page of users: the UuidPage read from the user_uuids key, the profiles on that page and
 * a total user count, which is 0 when absent.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.paging.UuidPage;

public class UserPage {
    @JSONField(name = "user_uuids")
    public UuidPage page = new UuidPage();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "total_user_count")
    public int totalUserCount;
}
