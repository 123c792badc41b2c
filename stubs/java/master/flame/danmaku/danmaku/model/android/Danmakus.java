/*
 * Stand-in for DanmakuFlameMaster's Danmakus (the library has no served package): a list kept in
 * time order; danmakus with the same time stay in the order they were added.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized void addItem(BaseDanmaku item) {
        items.add(indexAfter(item.time), item);
    }

    @Override
    public synchronized List<BaseDanmaku> sub(long startTime, long endTime) {
        return new ArrayList<>(items.subList(indexAfter(startTime - 1), indexAfter(endTime - 1)));
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    /** Index of the first item whose time is above the given one. */
    private int indexAfter(long time) {
        int low = 0;
        int high = items.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (items.get(mid).time <= time) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
