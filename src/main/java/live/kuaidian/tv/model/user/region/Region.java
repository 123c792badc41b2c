/*
 * Maps a region with an id and a name; the city field is filled from either a city or a province
 * key.
 */
package live.kuaidian.tv.model.user.region;

import com.alibaba.fastjson.annotation.JSONField;

public class Region {
    @JSONField(name = "id")
    public String id;

    /**
     * 地区名称
     */
    @JSONField(name = "name")
    public String name;

    @JSONField(alternateNames = {"city", "province"})
    public String city;
}
