/*
 * Image upload listing that extends the upload quota: a uuid page orders and pages image ids, a
 * string-to-string map comes from image_user_uuids, and the users and images lists hold the full
 * objects.
 */
package live.kuaidian.tv.model.collection2;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.media.ImageInfo;
import live.kuaidian.tv.model.paging.UuidPage;

public class ImageUpload extends UploadQuota {
    @JSONField(name = "image_uuids")
    public UuidPage imageUuids = new UuidPage();
    @JSONField(name = "image_user_uuids")
    public Map<String, String> imageUserMap = Collections.emptyMap();
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();
    @JSONField(name = "images")
    public List<ImageInfo> images = Collections.emptyList();
}
