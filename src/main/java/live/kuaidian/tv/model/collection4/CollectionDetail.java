/*
 * JSON model of a collection detail response. It bundles the collections, stories, a uuid page of
 * story ids, users, staff, seasons and roles, plus the uuids of the current collection and the
 * last-watched story. Each CollectionSeason lists collection uuids, and each Collection2 carries
 * author uuids next to these lists. collectionNextReleaseTime reads 0 when its key is missing.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection.staff.StaffRole;
import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;
import live.kuaidian.tv.model.story.StoryItem;

public class CollectionDetail {

    @JSONField(name = "collection_next_release_time")
    public long collectionNextReleaseTime;

    @JSONField(name = "collections")
    public List<Collection2> collections;

    @JSONField(name = "last_watched_story_uuid")
    public String lastWatchedStoryUuid;

    @JSONField(name = "stories")
    public List<StoryItem> stories;

    @JSONField(name = "story_uuids")
    public UuidPage storyUuids;

    @JSONField(name = "users")
    public List<UserProfile> users;

    @JSONField(name = "collection_staffs")
    public List<StaffRole> staffs;

    @JSONField(name = "series")
    public List<CollectionSeason> series;

    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles;

    @JSONField(name = "current_collection_uuid")
    public String currentCollectionUuid;

    /**
     * Every collection-valued field starts non-null, and storyUuids starts as a fresh UuidPage, so
     * callers can iterate without null checks when a key is missing. The lists are immutable until
     * fastjson replaces them.
     */
    public CollectionDetail() {
        this.collections = Collections.emptyList();
        this.staffs = Collections.emptyList();
        this.stories = Collections.emptyList();
        this.storyUuids = new UuidPage();
        this.users = Collections.emptyList();
        this.series = Collections.emptyList();
        this.roles = Collections.emptyList();
    }
}
