/*
 * Maps share content: a title, a description, tags, a thumbnail image URL, a video URL and a link
 * URL.
 */
package live.kuaidian.tv.model.share2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public class ShareInfo {
    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    /**
     * Stays the shared immutable empty list when the key is absent, so it is not null then but
     * cannot be added to.
     */
    @JSONField(name = "tags")
    public List<String> tags = Collections.emptyList();

    @JSONField(name = "thumb_image_url")
    public String thumbImageUrl;

    @JSONField(name = "video_url")
    public String videoUrl;

    @JSONField(name = "link_url")
    public String linkUrl;
}
