/*
 * Cursor page of uuid strings shared by the role, ranking, upload and notification responses here;
 * list starts empty, cursor null.
 */
package live.kuaidian.tv.model.paging;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class UuidPage {
    @JSONField(name = "list")
    public List<String> list = Collections.emptyList();
    @JSONField(name = "hasmore")
    public boolean hasMore;
    @JSONField(name = "cursor")
    public String cursor;
}
