/*
 * Builds the JSON text of a share report through toJsonString, which fills a new instance with
 * four strings and serializes it with fastjson under the snake_case key names.
 */
package live.kuaidian.tv.model.share.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public final class ShareReport {
    @JSONField(name = "target")
    public String target;

    @JSONField(name = "target_uuid")
    public String targetUuid;

    @JSONField(name = "source")
    public String source;

    @JSONField(name = "platform")
    public String platform;


    /**
     * Null arguments stay null fields, and fastjson by default leaves null fields out, so those
     * keys are missing from the output.
     */
    public static String toJsonString(String target, String targetUuid,
                                      String source, String platform) {
        ShareReport shareReport = new ShareReport();
        shareReport.target = target;
        shareReport.targetUuid = targetUuid;
        shareReport.source = source;
        shareReport.platform = platform;
        return JSON.toJSONString(shareReport);
    }
}
