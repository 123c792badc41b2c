/*
 * Maps the account JSON: the signed-in users, the current user's uuid, an invite code, a total
 * play count and whether a mobile number is bound; absent keys leave the field defaults.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class UserAccount {
    /**
     * Stays the immutable empty list when the key is absent, so it can be read but not added to.
     */
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "current_user_uuid")
    public String currentUserUuid;

    @JSONField(name = "invite_code")
    public String inviteCode;

    @JSONField(name = "total_play_count")
    public long totalPlayCount;

    @JSONField(name = "is_mobile_bound")
    public boolean isMobileBound;
}
