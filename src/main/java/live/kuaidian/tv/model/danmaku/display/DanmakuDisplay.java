/*
 * Wraps a DanmakuInfo with its optional CollectionRole and a highlight flag for display. The role
 * decides both helpers: with a role, the text is prefixed by the role name and a full-width colon
 * and an avatar URL is built; without one, the plain text and a null avatar are returned.
 */
package live.kuaidian.tv.model.danmaku.display;

import com.alibaba.fastjson.annotation.JSONField;

import li.etc.skycommons.view.ViewUtils;

import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.danmaku.DanmakuInfo;
import live.kuaidian.tv.network.api.url.ApiUrls;

public class DanmakuDisplay {

    /**
     * Copied from danmaku.uuid by each constructor that takes a DanmakuInfo.
     */
    public String uuid;
    public DanmakuInfo danmaku;
    public CollectionRole role;
    public boolean highlighted;

    public DanmakuDisplay() {
    }

    /**
     * danmaku must be non-null, and highlighted is unboxed, so passing a null Boolean throws
     * NullPointerException.
     */
    public DanmakuDisplay(DanmakuInfo danmaku, CollectionRole role, Boolean highlighted) {
        this.uuid = danmaku.uuid;
        this.danmaku = danmaku;
        this.role = role;
        this.highlighted = highlighted;
    }

    /**
     * 只包含{@link DanmakuInfo}，不带角色信息
     */
    @Deprecated
    public DanmakuDisplay(DanmakuInfo danmaku) {
        this.uuid = danmaku.uuid;
        this.danmaku = danmaku;
    }

    /**
     * Kept out of JSON in both directions; builds the icon URL from role.avatarUuid at the pixel
     * size of 25dp on this device.
     */
    @JSONField(serialize = false, deserialize = false)
    public String roleAvatarUrl() {
        return role != null ? ApiUrls.ImageUrls.getIconUrl(role.avatarUuid, ViewUtils.dpToPx(25.0F)) : null;
    }

    /**
     * Kept out of JSON; for example a role named A and the text hi give "A：hi", and with no role
     * the result is just hi.
     */
    @JSONField(serialize = false, deserialize = false)
    public String displayText() {
        return role != null ? role.name + "：" + danmaku.text : danmaku.text;
    }

}
