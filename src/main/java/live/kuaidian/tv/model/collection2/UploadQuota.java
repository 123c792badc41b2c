/*
 * Holds the allowed image upload count; ImageUpload extends it.
 */
package live.kuaidian.tv.model.collection2;

import com.alibaba.fastjson.annotation.JSONField;

public class UploadQuota {
    @JSONField(name = "allow_upload_image_count")
    public int allowUploadImageCount;
}
