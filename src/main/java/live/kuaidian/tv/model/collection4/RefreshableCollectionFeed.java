/*
 * CollectionFeed plus a string-to-Integer map read from
 * "subscribed_collections_updated_stories_count" and a shouldRefreshFrequently flag, which is
 * false when absent.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Map;

public class RefreshableCollectionFeed extends CollectionFeed {

    @JSONField(name = "subscribed_collections_updated_stories_count")
    public Map<String, Integer> unreadStoriesCount;

    @JSONField(name = "should_refresh_frequently")
    public boolean shouldRefreshFrequently;

    /**
     * CollectionFeed's constructor runs first, so page, collections and users are also non-null
     * here.
     */
    public RefreshableCollectionFeed() {
        this.unreadStoriesCount = Collections.emptyMap();
    }
}
