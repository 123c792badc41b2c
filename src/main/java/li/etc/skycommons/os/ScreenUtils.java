/*
 * Screen helpers that read the status bar height, size a toolbar or pad a root view to clear the
 * status bar on API 23 and above, and detect a display notch. Notch checks either call
 * device-specific classes or properties through reflection, returning false when the lookup fails,
 * or use NotchAttachListener, which waits for attachment so window insets exist, reads the display
 * cutout once and reports through NotchListener.
 */
package li.etc.skycommons.os;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.Method;

public final class ScreenUtils {

    @Deprecated
    public static void setStatusBarContentPadding(View rootView) {
        // From API 23 the status bar height is added to the current top padding, so calling twice
        // adds it twice; below 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rootView != null) {
                final int paddingLeft = rootView.getPaddingLeft();
                final int paddingRight = rootView.getPaddingRight();
                final int paddingTop = rootView.getPaddingTop();
                final int paddingBottom = rootView.getPaddingBottom();
                rootView.setPadding(paddingLeft, paddingTop + getStatusBarHeight(), paddingRight, paddingBottom);
            }
        }
    }

    public static void setToolbarHeight(View toolbar) {
        final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        int height = 0;
        Context context = toolbar.getContext();

        TypedValue typedValue = new TypedValue();
        // Height stays 0 if the theme lacks actionBarSize; from API 23 the status bar is added,
        // e.g. 56dp at density 3 with a 72px bar gives 168 + 72 = 240px.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            height = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutParams.height = height;
        } else {
            layoutParams.height = height + getStatusBarHeight();
        }
        toolbar.requestLayout();
    }

    /**
     * 获取状态栏高度
     *
     * @return Status bar height
     */
    public static int getStatusBarHeight() {
        int result = 0;
        Resources resources = Resources.getSystem();
        // Looked up by name on the framework's system resources; an id of 0 means not found, and
        // the result stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasFtFeature(Context context) {
        boolean iRet = false;
        try {
            // The first declared method matching the name, ignoring case, is invoked with a fixed
            // flag and decides the result; a missing class or failed call gives false.
            Class<?> FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (Method item : methods) {
                    if ("isFeatureSupport".equalsIgnoreCase(item.getName())) {
                        return (boolean) item.invoke(FtFeature, 0x00000020);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRet;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean hasNotch = false;
        try {
            // Where this class doesn't exist loadClass throws, which is caught and yields false.
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    public static boolean hasMiuiNotch() {
        try {
            // A missing or unreadable property reads as 0, so only an explicit 1 counts as a
            // notch.
            final int miuiNotch = SystemProps.getIntProperty("ro.miui.notch");
            return miuiNotch == 1;
        } catch (Exception ignored) {
        }
        return false;
    }

    public interface NotchListener {
        void onNotchDetected(Window window, boolean hasNotch);
    }

    public static final class NotchAttachListener implements View.OnAttachStateChangeListener {
        final ScreenUtils.NotchListener listener;
        final Window window;

        public NotchAttachListener(ScreenUtils.NotchListener notchListener, Window window) {
            this.listener = notchListener;
            this.window = window;
        }

        @Override
        public final void onViewAttachedToWindow(View view) {
            // Removed first so the check runs once. getDisplayCutout exists only from API 28, so
            // this listener needs API 28 or later.
            view.removeOnAttachStateChangeListener(this);
            DisplayCutout cutout = view.getRootWindowInsets().getDisplayCutout();
            // No cutout, or one without bounding rectangles, reports false.
            if (cutout == null || cutout.getBoundingRects() == null || cutout.getBoundingRects().size() <= 0) {
                this.listener.onNotchDetected(this.window, false);
            } else {
                this.listener.onNotchDetected(this.window, true);
            }
        }

        @Override
        public final void onViewDetachedFromWindow(View view) {
            // Detaching before any attach also unregisters, so no report is ever made then.
            view.removeOnAttachStateChangeListener(this);
        }
    }
}
