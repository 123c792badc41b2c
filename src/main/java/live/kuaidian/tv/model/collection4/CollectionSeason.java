/*
 * JSON model of one season: its uuid and the uuids of the collections it groups, read from
 * "collection_uuids".
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public final class CollectionSeason {

    @JSONField(name = "collection_uuids")
    public List<String> seasonCollectionUuids;

    @JSONField(name = "uuid")
    public String uuid;

    /**
     * An absent "collection_uuids" key leaves an immutable empty list here.
     */
    public CollectionSeason() {
        this.seasonCollectionUuids = Collections.emptyList();
    }
}
