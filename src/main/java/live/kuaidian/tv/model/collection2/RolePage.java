/*
 * Page of followed collection roles: role objects plus a uuid page read from the
 * following_collection_role_uuids key.
 */
package live.kuaidian.tv.model.collection2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.paging.UuidPage;

public class RolePage {
    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles = Collections.emptyList();
    @JSONField(name = "following_collection_role_uuids")
    public UuidPage page = new UuidPage();
}
