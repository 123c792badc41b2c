/*
 * Stand-in for DanmakuFlameMaster's AndroidDisplayer (the library has no served package): only its
 * DisplayerConfig, the paint a cache stuffer measures and draws plain text with.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class AndroidDisplayer {

    public static class DisplayerConfig {
        public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        public DisplayerConfig() {
            paint.setColor(Color.WHITE);
        }
    }
}
