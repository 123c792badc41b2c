/*
 * Maps a list of users and a uuid, with the current_user_uuid key read into userUuid.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class UserGroup {
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "current_user_uuid")
    public String userUuid;
}
