package li.etc.skycommons.os;

import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;

/**
 * One-shot notch check that runs once the view is attached and its root insets are available.
 */
public final class ScreenUtils$1 implements View.OnAttachStateChangeListener {
    final ScreenUtils.NotchListener val$listener;
    final Window val$window;

    public ScreenUtils$1(ScreenUtils.NotchListener notchListener, Window window) {
        this.val$listener = notchListener;
        this.val$window = window;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Removed first, so the listener is notified at most once per registration.
        view.removeOnAttachStateChangeListener(this);
        DisplayCutout cutout = view.getRootWindowInsets().getDisplayCutout();
        // No cutout, or no bounding rects, reports no notch.
        if (cutout == null || cutout.getBoundingRects() == null || cutout.getBoundingRects().size() <= 0) {
            this.val$listener.onNotchDetected(this.val$window, false);
        } else {
            this.val$listener.onNotchDetected(this.val$window, true);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Detaching also unregisters, without notifying the listener.
        view.removeOnAttachStateChangeListener(this);
    }
}
