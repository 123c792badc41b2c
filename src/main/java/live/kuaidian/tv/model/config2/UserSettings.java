/*
 * Maps user settings: two boolean switches that are false when absent, and the green_mode value as
 * a string.
 */
package live.kuaidian.tv.model.config2;

import com.alibaba.fastjson.annotation.JSONField;

public class UserSettings {
    @JSONField(name = "push_switch_for_subscribed_collection_update")
    public boolean pushSwitchForSubscribedCollectionUpdate;

    @JSONField(name = "personalize_recommendation")
    public boolean personalizeRecommendation;

    @JSONField(name = "green_mode")
    public String greenModePassword;
}
