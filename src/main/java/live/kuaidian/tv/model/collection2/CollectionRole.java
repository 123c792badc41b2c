/*
 * Collection role record read from JSON, with follow and boost statistics and helpers that turn
 * raw codes into display text. getDisplayRoleType and getDisplayGender map known codes to strings
 * from the application context and give an empty string for null, empty or unknown codes.
 * getRoleDescription builds on both, so all three need App.getContext() to be ready, and their
 * @JSONField flags keep these getters out of serialization and deserialization.
 */
package live.kuaidian.tv.model.collection2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.App;
import live.kuaidian.tv.R;

public class CollectionRole {
    @JSONField(name = "uuid")
    public String uuid;
    @JSONField(name = "actor_uuid")
    public String actorUuid;
    @JSONField(name = "avatar_uuid")
    public String avatarUuid;

    @JSONField(name = "collection_uuid")
    public String collectionUuid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "role_type")
    public String roleType;
    @JSONField(name = "gender")
    public String gender;
    @JSONField(name = "birthday")
    public String birthday;
    /**
     * Starts as an empty list, so it is non-null unless the JSON sets it.
     */
    @JSONField(name = "attributes")
    public List<NameValue> attributes = Collections.emptyList();

    @JSONField(name = "follower_count")
    public long followerCount;
    @JSONField(name = "is_followed")
    public boolean isFollowed;

    @JSONField(name = "monthly_boost_rank")
    public long monthlyBoostRank;
    @JSONField(name = "monthly_boost_value")
    public long monthlyBoostValue;
    @JSONField(name = "total_boost_rank")
    public long totalBoostRank;
    @JSONField(name = "total_boost_value")
    public long totalBoostValue;

    @JSONField(deserialize = false, serialize = false)
    public String getDisplayRoleType() {
        // Checked first because a switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(roleType)) return "";

        // Matching is exact and case-sensitive: "Main" or "MAIN" falls to default and yields an
        // empty string.
        switch (roleType) {
            case "main":
                return App.getContext().getString(R.string.role_type_main);
            case "minor":
                return App.getContext().getString(R.string.role_type_minor);
            case "utility":
                return App.getContext().getString(R.string.role_type_utility);
            default:
                return "";
        }
    }

    @JSONField(deserialize = false, serialize = false)
    public String getDisplayGender() {
        // Same null guard as above; only lowercase "male" and "female" produce text.
        if (TextUtils.isEmpty(gender)) return "";

        switch (gender) {
            case "male":
                return App.getContext().getString(R.string.role_gender_male);
            case "female":
                return App.getContext().getString(R.string.role_gender_female);
            default:
                return "";
        }
    }

    /** Joins role type, gender, birthday and description with " / ", skipping empty parts. */
    @JSONField(deserialize = false, serialize = false)
    public String getRoleDescription() {
        // Example: roleType "main", no gender, no birthday and desc "a\nb" build "<main text> / a
        // b / ", which the trim turns into "<main text> / a b".
        final StringBuilder description = new StringBuilder();
        final String roleType = getDisplayRoleType();
        if (!TextUtils.isEmpty(roleType)) description.append(roleType).append(" / ");

        final String gender = getDisplayGender();
        if (!TextUtils.isEmpty(gender)) description.append(gender).append(" / ");

        if (!TextUtils.isEmpty(birthday)) {
            final Context appContext = App.getContext();
            description.append(appContext.getString(R.string.role_birthday)).append(birthday).append(" / ");
        }

        // Tabs, carriage returns and newlines each become a space so no line break reaches the
        // joined text.
        if (!TextUtils.isEmpty(desc))
            description.append(desc.replaceAll("[\t\r\n]", " ")).append(" / ");

        // drop the trailing separator
        if (description.length() > 3)
            description.delete(description.length() - 3, description.length());

        // Every appended part is non-empty and ends with " / ", so a non-empty builder is at least
        // four characters and ends in the separator; with nothing appended the result is "".
        return description.toString();
    }
}
