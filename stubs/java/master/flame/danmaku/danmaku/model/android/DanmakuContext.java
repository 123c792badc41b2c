/*
 * Stand-in for DanmakuFlameMaster's DanmakuContext (the library has no served package): the
 * settings a DanmakuView draws with, set through the calls the project makes.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    /** Ms between two frames while danmakus move. */
    public int frameUpdateRate = 16;
    /** Above 1 danmakus scroll slower: the crossing time is multiplied by it. */
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    /** Px between two lines. */
    public int margin;
    /** Drops a danmaku whose text is already shown at the same time. */
    public boolean duplicateMergingEnabled;
    /** Most lines per danmaku type; a type not in the map may use every line that fits. */
    public Map<Integer, Integer> maximumLines;
    /** Types whose danmakus are dropped rather than drawn over another when no line is free. */
    public Map<Integer, Boolean> overlappingPrevented;
    public BaseCacheStuffer.Proxy cacheStufferProxy = new BaseCacheStuffer.Proxy();
    public BaseCacheStuffer cacheStuffer = new BaseCacheStuffer() {
        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            danmaku.paintWidth = paint.measureText(danmaku.text.toString());
            danmaku.paintHeight = metrics.descent - metrics.ascent;
        }

        @Override
        public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
            TextPaint paint = displayerConfig.paint;
            canvas.drawText(danmaku.text.toString(), left, top - paint.ascent(), paint);
        }

        @Override
        public void clearCaches() {
        }
    };

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /**
     * Only stored here; DanmakuView reads it once in prepare, so a later change leaves a prepared
     * view's text size as it was, while the library applies a new scale to a running view.
     */
    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        maximumLines = maxLines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPairs) {
        overlappingPrevented = preventPairs;
        return this;
    }
}
