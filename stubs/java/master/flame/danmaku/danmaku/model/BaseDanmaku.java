/*
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (the library has no served package): one danmaku
 * with its show time, text, measured size and keyed tags, as the project uses it.
 */
package master.flame.danmaku.danmaku.model;

import java.util.HashMap;
import java.util.Map;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    /** Show time in ms of the media timeline. */
    public long time;
    public CharSequence text;
    /** Above 0 the danmaku is shown even when no line is free. */
    public int priority;
    /** A live danmaku is shown from the moment it is added. */
    public boolean isLive;
    public String userHash;
    /** Measured size in px; negative until measured. */
    public float paintWidth = -1;
    public float paintHeight = -1;

    private final int type;
    private final Map<Integer, Object> tags = new HashMap<>();

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }
}
