/*
 * Holds a JSON payload of collection roles and the uuid of the current one; when the list key is
 * absent the field stays the shared immutable empty list.
 */
package live.kuaidian.tv.model.collectionrole;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection2.CollectionRole;

public class CollectionRoleList {
    @JSONField(name = "collection_roles")
    public List<CollectionRole> collectionRoles = Collections.emptyList();

    @JSONField(name = "current_collection_role_uuid")
    public String currentCollectionRoleUuid;
}
