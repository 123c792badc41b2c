/*
 * Stand-in for DanmakuFlameMaster's DrawHandler (the library has no served package): the danmaku
 * clock a DanmakuView draws by, and the callback told when the view is prepared.
 */
package master.flame.danmaku.controller;

import android.os.SystemClock;

/**
 * Only a clock in this stub, unlike the library's DrawHandler, which is an android.os.Handler that
 * runs the drawing loop.
 */
public class DrawHandler {

    public interface Callback {
        void prepared();
    }

    private long baseTime;
    private long baseUptime;
    private float speed = 1f;
    private boolean paused = true;

    /** Danmaku time in ms: frozen while paused, else advancing at speed times the wall clock. */
    public long getCurrentTime() {
        if (paused) {
            return baseTime;
        }
        return baseTime + (long) ((SystemClock.uptimeMillis() - baseUptime) * speed);
    }

    public void seekTo(long ms) {
        baseTime = ms;
        baseUptime = SystemClock.uptimeMillis();
    }

    public void pause() {
        baseTime = getCurrentTime();
        paused = true;
    }

    public void resume() {
        baseUptime = SystemClock.uptimeMillis();
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setSpeed(float speed) {
        seekTo(getCurrentTime());
        this.speed = speed;
    }
}
