/*
 * Page of collection roles: the role objects plus a uuid page with the id list, more-flag and
 * cursor, both starting empty rather than null.
 */
package live.kuaidian.tv.model.collection.rolepage;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.paging.UuidPage;

public class CollectionRolePage {
    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles = Collections.emptyList();
    @JSONField(name = "collection_role_uuids")
    public UuidPage page = new UuidPage();
}
