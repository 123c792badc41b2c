/*
 * One page of danmaku: a UuidPage holding the paging uuids and the danmaku inside this page. Both
 * fields start non-null, as a fresh UuidPage and an immutable empty list.
 */
package live.kuaidian.tv.model.danmaku;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.paging.UuidPage;

public class DanmakuPage {

    /**
     * {@link DanmakuInfo#uuid}分页
     */
    @JSONField(name = "danmaku_uuids")
    public UuidPage danmakuPages = new UuidPage();

    /**
     * 当前分页内的弹幕
     */
    @JSONField(name = "danmakus")
    public List<DanmakuInfo> danmakus = Collections.emptyList();

}
