/*
 * Stand-in for DanmakuFlameMaster's BaseCacheStuffer (the library has no served package): measures
 * and draws one danmaku; the Proxy hears when a danmaku starts and stops being drawn.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /**
     * Concrete with empty bodies in this stub, while the library's Proxy is abstract, so a
     * subclass here need not override either method.
     */
    public static class Proxy {
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        public void releaseResource(BaseDanmaku danmaku) {
        }
    }

    /** Sets the danmaku's paintWidth and paintHeight. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint);

    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                     boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig);

    public abstract void clearCaches();
}
