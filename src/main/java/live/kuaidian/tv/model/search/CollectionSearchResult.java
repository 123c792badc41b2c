/*
 * Maps a collection search response: a UuidPage read from matched_collection_uuids, the matching
 * collections, related user profiles and a flag from jump_to_collection.
 */
package live.kuaidian.tv.model.search;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.paging.UuidPage;
import live.kuaidian.tv.model.config2.UserProfile;

public class CollectionSearchResult {
    @JSONField(name = "matched_collection_uuids")
    public UuidPage page = new UuidPage();

    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    /**
     * False when the key is absent.
     */
    @JSONField(name = "jump_to_collection")
    public boolean jumpToCollection;
}
