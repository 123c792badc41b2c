/*
 * JSON model of a redirect response. It holds the target collection's uuid together with the
 * collections and users involved. targetCollectionUuid stays null when its key is missing.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.config2.UserProfile;

public class CollectionRedirect {

    @JSONField(name = "collections")
    public List<Collection2> collections;

    @JSONField(name = "users")
    public List<UserProfile> users;

    @JSONField(name = "target_collection_uuid")
    public String targetCollectionUuid;

    /**
     * Both lists start as immutable empty lists, so a missing key yields an empty list, not null.
     */
    public CollectionRedirect() {
        this.collections = Collections.emptyList();
        this.users = Collections.emptyList();
    }
}
