/*
 * Image settings sent across the bridge: a URL pattern, an image format and the screen scale, each
 * bound to the same-named JSON key.
 */
package live.kuaidian.tv.model.bridge;

import com.alibaba.fastjson.annotation.JSONField;

public final class ImageConfig {

    /**
     * 图片URL的格式
     */
    @JSONField(name = "imageURLPattern")
    public String imageURLPattern;

    /**
     * 图片格式
     */
    @JSONField(name = "imageFormat")
    public String imageFormat;

    /**
     * A float that stays 0 when the JSON omits screenScale.
     */
    @JSONField(name = "screenScale")
    public float screenScale;

    public ImageConfig() {
    }

    /**
     * The arguments put screenScale first, unlike the field order.
     */
    public ImageConfig(float screenScale, String imageURLPattern, String imageFormat) {
        this.screenScale = screenScale;
        this.imageURLPattern = imageURLPattern;
        this.imageFormat = imageFormat;
    }
}
