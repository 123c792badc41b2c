/*
 * Tracks one local image upload: the Uri constructor stores the Uri as text, marks the task
 * pending and gives it a random UUID id, and markSuccess or markFailure later end the pending
 * state. The helper methods are excluded from fastjson, so only the fields take part in JSON.
 */
package live.kuaidian.tv.tools.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.UUID;

import live.kuaidian.tv.model.media.ImageInfo;

public class UploadTask {
    public String uri;

    public boolean pending;

    public boolean failed;

    public ImageInfo uploadResult;

    public String taskId;

    /**
     * Leaves all fields at defaults: pending is false, and there is no id.
     */
    public UploadTask() {
    }

    /**
     * localUri must not be null, since toString is called on it directly.
     */
    public UploadTask(Uri localUri) {
        this.uri = localUri.toString();
        this.pending = true;
        this.taskId = UUID.randomUUID().toString();
    }

    @JSONField(deserialize = false, serialize = false)
    public Uri getLocalUri() {
        if (!TextUtils.isEmpty(this.uri)) {
            return Uri.parse(this.uri);
        }
        return Uri.EMPTY;
    }

    @JSONField(deserialize = false, serialize = false)
    public void markSuccess(ImageInfo uploadResult) {
        this.uploadResult = uploadResult;
        this.pending = false;
        this.failed = false;
    }

    @JSONField(deserialize = false, serialize = false)
    public void markFailure() {
        this.uploadResult = null;
        this.pending = false;
        this.failed = true;
    }
}
