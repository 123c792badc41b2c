package li.etc.skycommons.view;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public final class ColorUtils {

    public static final float[] WHITE_HSV = new float[]{0, 0, 1};

    // True when the perceived brightness is at most half of the maximum
    public static boolean isDarkColor(@ColorInt int color) {
        // Weighted luminance: for pure red 255, 0.299 gives 1 - 0.299 = 0.701, so it is dark. Gray
        // 128 gives 0.498, so it is not dark.
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5);
    }
}
