/*
 * One category from the server: its uuid, its name, and the number of feeds under it, which is 0
 * when feeds_count is absent.
 */
package live.kuaidian.tv.model.category;

import com.alibaba.fastjson.annotation.JSONField;

public final class Category {

    /**
     * 目录的uuid
     */
    @JSONField(name = "uuid")
    public String uuid;

    /**
     * 目录名
     */
    @JSONField(name = "name")
    public String name;

    /**
     * feeds的数量
     */
    @JSONField(name = "feeds_count")
    public int feedsCount;

}
