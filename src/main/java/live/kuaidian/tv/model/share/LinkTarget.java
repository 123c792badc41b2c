/*
 * Deep link target: a url string plus a flag read from login_required.
 */
package live.kuaidian.tv.model.share;

import com.alibaba.fastjson.annotation.JSONField;

public final class LinkTarget {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "login_required")
    public boolean loginRequired;
}
