/*
 * Maps a user's profile JSON, including follow counts and block and follow relation flags.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

public class UserProfile {
    @JSONField(name = "uuid")
    public String uuid;

    @JSONField(name = "name")
    public String name;

    /**
     * Stays "unknown" when the JSON has no gender key.
     */
    @JSONField(name = "gender")
    public String gender = "unknown";

    @JSONField(name = "location")
    public String location;

    @JSONField(name = "signature")
    public String signature;

    /**
     * The counts and flags below are boxed types, so an absent key leaves null rather than 0 or
     * false; unboxing them without a null check can throw.
     */
    @JSONField(name = "following_collection_role_count")
    public Long followingCollectionRoleCount;

    @JSONField(name = "following_count")
    public Long followingCount;

    @JSONField(name = "follower_count")
    public Long followerCount;

    @JSONField(name = "is_block")
    public Boolean isBlock;

    @JSONField(name = "is_follower")
    public Boolean isFollower;

    @JSONField(name = "is_following")
    public Boolean isFollowing;

    @JSONField(name = "avatar_uuid")
    public String avatarUuid;
}
