/*
 * Image reference from the server: a uuid plus width and height, both 0 when absent.
 */
package live.kuaidian.tv.model.media;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 图片数据
 */
public class ImageInfo {

    @JSONField(name = "uuid")
    public String uuid;

    @JSONField(name = "width")
    public int width;

    @JSONField(name = "height")
    public int height;

}
