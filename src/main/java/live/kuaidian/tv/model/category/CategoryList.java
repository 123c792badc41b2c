/*
 * Category list response plus the uuid of the entrance category; categories defaults to an
 * immutable empty list rather than null.
 */
package live.kuaidian.tv.model.category;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class CategoryList {

    @JSONField(name = "categories")
    public List<Category> categories = Collections.emptyList();

    @JSONField(name = "entrance_category_uuid")
    public String entranceCategoryUuid;

}
