/*
 * Stand-in for DanmakuFlameMaster's IDanmakus (the library has no served package): a time-ordered
 * set of danmakus.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

/**
 * Here sub gives a List, while the library's IDanmakus.sub gives an IDanmakus.
 */
public interface IDanmakus {

    void addItem(BaseDanmaku item);

    /** The danmakus with startTime <= time < endTime, in time order. */
    List<BaseDanmaku> sub(long startTime, long endTime);

    void clear();

    int size();
}
