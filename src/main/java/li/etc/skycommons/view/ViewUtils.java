/*
 * Static view helpers: screen size and dp conversion from system display metrics, dimension
 * lookup, showing and hiding the soft keyboard, and detaching views.
 */
package li.etc.skycommons.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.DimenRes;

public final class ViewUtils {

    public static int getScreenWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getDimensionPixelSizeById(Context context, @DimenRes int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * The field is made focusable and focused first because showSoftInput acts on the focused
     * view; toggleSoftInput follows as a second request.
     */
    public static void showKeyboard(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        final InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideKeyboard(View v) {
        if (v == null) return;
        final InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.625 is 26.25 + 0.5,
        // giving 26. Uses system, not activity, metrics.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Only a view whose parent is a ViewGroup is removed; null views and other parents are
     * ignored.
     */
    public static void removeFromParent(View target) {
        if (target == null) return;

        final ViewParent parentRaw = target.getParent();
        if (parentRaw == null) {
            return;
        }
        if (!(parentRaw instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) parentRaw).removeView(target);
    }

    /**
     * An inflated ViewStub removes itself from its parent, so a null parent means inflated; a
     * never-attached stub also reads as inflated.
     */
    public static boolean isInflated(ViewStub viewStub) {
        return viewStub.getParent() == null;
    }
}
