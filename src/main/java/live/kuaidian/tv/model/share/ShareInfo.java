/*
 * Share card data: title and description strings plus an image and a deep link that start as new
 * objects, so both are non-null by default.
 */
package live.kuaidian.tv.model.share;

import com.alibaba.fastjson.annotation.JSONField;

import live.kuaidian.tv.model.media.ImageInfo;

public class ShareInfo {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "image")
    public ImageInfo image = new ImageInfo();
    @JSONField(name = "deeplink")
    public LinkTarget deeplink = new LinkTarget();
}
