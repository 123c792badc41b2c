/*
 * JSON model of a paged collection feed: the collections, the users, and an ItemPage read from the
 * "feeds" key. RefreshableCollectionFeed extends it.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.ItemPage;

public class CollectionFeed {

    @JSONField(name = "collections")
    public List<Collection2> collections;

    @JSONField(name = "feeds")
    public ItemPage page;

    @JSONField(name = "users")
    public List<UserProfile> users;

    /**
     * The defaults set here also apply to RefreshableCollectionFeed, because its constructor
     * implicitly runs this one first.
     */
    public CollectionFeed() {
        this.page = new ItemPage();
        this.collections = Collections.emptyList();
        this.users = Collections.emptyList();
    }
}
