/*
 * Cursor page of typed payloads using the same list, hasmore and cursor keys as UuidPage; the list
 * starts empty, hasMore false and cursor null.
 */
package live.kuaidian.tv.model.paging;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.payload.TypedPayload;

public final class ItemPage {
    @JSONField(name = "list")
    public List<TypedPayload> list = Collections.emptyList();
    @JSONField(name = "hasmore")
    public boolean hasMore;
    @JSONField(name = "cursor")
    public String cursor;
}
