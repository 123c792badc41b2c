/*
 * JSON model of a subscribed-collections response. It holds the collections, users, a UuidPage
 * read from "collection_uuids", and a string-to-Integer map of updated story counts.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;

public class SubscribedCollectionFeed {

    @JSONField(name = "collections")
    public List<Collection2> collections;

    @JSONField(name = "users")
    public List<UserProfile> users;

    @JSONField(name = "collection_uuids")
    public UuidPage page;

    /**
     * get returns null for a key that is not present. Unboxing that result straight into an int
     * throws NullPointerException, so check for null or use getOrDefault.
     */
    @JSONField(name = "subscribed_collections_updated_stories_count")
    public Map<String, Integer> unreadStoriesCount;

    /**
     * Every field starts non-null, and the list and map defaults are immutable.
     */
    public SubscribedCollectionFeed() {
        this.page = new UuidPage();
        this.collections = Collections.emptyList();
        this.users = Collections.emptyList();
        this.unreadStoriesCount = Collections.emptyMap();
    }
}
