/*
 * A SimpleDraweeView that takes every touch event and ignores it: dispatchTouchEvent returns true
 * without calling super, so its own touch handling never runs while parents treat each event as
 * consumed. Claiming ACTION_DOWN also makes the rest of that gesture arrive here. The constructors
 * only forward to SimpleDraweeView.
 */
package li.etc.widget.largedraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

final class NonTouchDraweeView extends SimpleDraweeView {
    public NonTouchDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public NonTouchDraweeView(Context context) {
        super(context);
    }

    public NonTouchDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NonTouchDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }
}
