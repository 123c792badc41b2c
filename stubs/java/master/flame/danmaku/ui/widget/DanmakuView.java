/*
 * Stand-in for DanmakuFlameMaster's DanmakuView (the library has no served package), with the
 * members the project calls. Danmakus are kept in time order; each one scrolls from the right edge
 * to past the left edge while the danmaku clock runs through its show time, on the first free line.
 * The clock starts paused after prepare and runs from resume() or seekTo() at the speed set.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** Ms a danmaku takes to cross the view at scroll speed factor 1. */
    private static final long SCROLL_DURATION = 3800;
    /** Line value of a danmaku that found no free line or was cleared off the screen. */
    private static final int NOT_SHOWN = -1;

    private final DrawHandler clock = new DrawHandler();
    private final AndroidDisplayer.DisplayerConfig displayerConfig = new AndroidDisplayer.DisplayerConfig();
    /** The line of each danmaku inside the show window, given when it first came up. */
    private final Map<BaseDanmaku, Integer> lines = new IdentityHashMap<>();
    private IDanmakus danmakus;
    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private BaseDanmaku touchedDanmaku;
    private volatile boolean prepared;
    private boolean shown = true;

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        danmakus = parser.getDanmakus();
        displayerConfig.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()) * context.scaleTextSize);
        prepared = true;
        // Called on the calling thread before prepare returns, while the library prepares on its
        // drawing thread and calls back from it later.
        if (callback != null) {
            callback.prepared();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return clock.isPaused();
    }

    /** The rate the danmaku clock runs at, e.g. the video's playback speed. */
    public void setSpeed(float speed) {
        clock.setSpeed(speed);
    }

    /** May be called from any thread. A live danmaku is shown from now on. */
    public void addDanmaku(BaseDanmaku item) {
        if (!prepared) {
            return;
        }
        if (item.isLive) {
            item.time = clock.getCurrentTime();
        }
        if (config.duplicateMergingEnabled) {
            long duration = scrollDuration();
            for (BaseDanmaku other : danmakus.sub(item.time - duration, item.time + duration)) {
                if (other.text != null && other.text.toString().equals(String.valueOf(item.text))) {
                    return;
                }
            }
        }
        danmakus.addItem(item);
        postInvalidate();
    }

    /** Moves the clock to ms and runs it. */
    public void seekTo(long ms) {
        clock.seekTo(ms);
        releaseLines();
        clock.resume();
        invalidate();
    }

    public void pause() {
        clock.pause();
        invalidate();
    }

    public void resume() {
        clock.resume();
        invalidate();
    }

    public void show() {
        shown = true;
        invalidate();
    }

    /** Stops drawing; the clock and the danmakus are kept. */
    public void hide() {
        shown = false;
        invalidate();
    }

    /** Forgets every danmaku given so far. */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        if (danmakus != null) {
            danmakus.clear();
        }
        if (isClearDanmakusOnScreen) {
            clearDanmakusOnScreen();
        }
    }

    /** Takes the danmakus now shown off the screen; they come back only after a seek. */
    public void clearDanmakusOnScreen() {
        for (Map.Entry<BaseDanmaku, Integer> entry : lines.entrySet()) {
            if (entry.getValue() != NOT_SHOWN) {
                config.cacheStufferProxy.releaseResource(entry.getKey());
                entry.setValue(NOT_SHOWN);
            }
        }
        invalidate();
    }

    public void release() {
        if (!prepared) {
            return;
        }
        clock.pause();
        removeAllDanmakus(true);
        lines.clear();
        config.cacheStuffer.clearCaches();
        prepared = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || !shown) {
            return;
        }
        long now = clock.getCurrentTime();
        long duration = scrollDuration();
        // Danmakus that left the show window give up their line.
        Iterator<Map.Entry<BaseDanmaku, Integer>> iterator = lines.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BaseDanmaku, Integer> entry = iterator.next();
            BaseDanmaku danmaku = entry.getKey();
            if (danmaku.time > now || danmaku.time <= now - duration) {
                if (entry.getValue() != NOT_SHOWN) {
                    config.cacheStufferProxy.releaseResource(danmaku);
                }
                iterator.remove();
            }
        }
        List<BaseDanmaku> window = danmakus.sub(now - duration + 1, now + 1);
        for (BaseDanmaku danmaku : window) {
            Integer line = lines.get(danmaku);
            if (line == null) {
                line = place(danmaku, now, duration);
                lines.put(danmaku, line);
            }
            if (line != NOT_SHOWN) {
                config.cacheStuffer.drawDanmaku(danmaku, canvas, left(danmaku, now, duration),
                        top(danmaku, line), false, displayerConfig);
            }
        }
        if (!clock.isPaused() && danmakus.size() > 0) {
            postInvalidateDelayed(config.frameUpdateRate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null || !prepared || !shown) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedDanmaku = danmakuAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                BaseDanmaku danmaku = touchedDanmaku;
                touchedDanmaku = null;
                return danmaku != null && clickListener.onDanmakuClick(danmaku);
            case MotionEvent.ACTION_CANCEL:
                touchedDanmaku = null;
                break;
            default:
                break;
        }
        return touchedDanmaku != null;
    }

    private long scrollDuration() {
        return (long) (SCROLL_DURATION * config.scrollSpeedFactor);
    }

    /** Measures a danmaku coming up and gives it the first free line that fits. */
    private int place(BaseDanmaku danmaku, long now, long duration) {
        if (danmaku.paintWidth < 0) {
            config.cacheStufferProxy.prepareDrawing(danmaku, false);
            config.cacheStuffer.measure(danmaku, displayerConfig.paint);
        }
        int type = danmaku.getType();
        Integer maxLines = config.maximumLines == null ? null : config.maximumLines.get(type);
        int lineCount = maxLines == null ? Integer.MAX_VALUE : maxLines;
        for (int line = 0; line < lineCount && top(danmaku, line) + danmaku.paintHeight <= getHeight(); line++) {
            if (isLineFree(line, now, duration)) {
                return line;
            }
        }
        boolean preventOverlap = config.overlappingPrevented != null
                && Boolean.TRUE.equals(config.overlappingPrevented.get(type));
        return preventOverlap && danmaku.priority <= 0 ? NOT_SHOWN : 0;
    }

    /** A line is free once the last danmaku on it has come in wholly from the right edge. */
    private boolean isLineFree(int line, long now, long duration) {
        for (Map.Entry<BaseDanmaku, Integer> entry : lines.entrySet()) {
            BaseDanmaku other = entry.getKey();
            if (entry.getValue() == line
                    && left(other, now, duration) + other.paintWidth > getWidth() - config.margin) {
                return false;
            }
        }
        return true;
    }

    private float left(BaseDanmaku danmaku, long now, long duration) {
        if (danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP) {
            return (getWidth() - danmaku.paintWidth) / 2f;
        }
        return getWidth() - (now - danmaku.time) / (float) duration * (getWidth() + danmaku.paintWidth);
    }

    private float top(BaseDanmaku danmaku, int line) {
        return line * (danmaku.paintHeight + config.margin);
    }

    private BaseDanmaku danmakuAt(float x, float y) {
        long now = clock.getCurrentTime();
        long duration = scrollDuration();
        for (Map.Entry<BaseDanmaku, Integer> entry : lines.entrySet()) {
            BaseDanmaku danmaku = entry.getKey();
            if (entry.getValue() == NOT_SHOWN) {
                continue;
            }
            float left = left(danmaku, now, duration);
            float top = top(danmaku, entry.getValue());
            if (x >= left && x <= left + danmaku.paintWidth && y >= top && y <= top + danmaku.paintHeight) {
                return danmaku;
            }
        }
        return null;
    }

    private void releaseLines() {
        if (config != null) {
            for (Map.Entry<BaseDanmaku, Integer> entry : lines.entrySet()) {
                if (entry.getValue() != NOT_SHOWN) {
                    config.cacheStufferProxy.releaseResource(entry.getKey());
                }
            }
        }
        lines.clear();
    }
}
