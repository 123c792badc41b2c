/*
 * Moves and shrinks a view under a drag and animates it back to where the drag began. applyDrag
 * offsets the view from a start point and, for downward drags only, scales it and passes an alpha
 * to dragListener. animateBack slides the view along the straight line back to startX and startY,
 * then zeroes those fields and animationState. The gesture detector, touch slop, dragging flag and
 * lazily obtained velocity tracker are held as shared state for the code that calls these methods.
 */
package li.etc.widget.largedraweeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

final class GestureDismissHelper {

    /**
     * Set to 0 at construction and whenever animateBack finishes or finds nothing to animate.
     */
    int animationState;
    int animationDuration;
    DragListener dragListener;

    GestureDismissHelper(Context context, GestureDetector.OnGestureListener gestureListener) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, gestureListener);
        animationState = 0;
        animationDuration = 250;
    }

    final int touchSlop;
    final GestureDetector gestureDetector;
    /**
     * Where the drag began; animateBack returns the view here and zeroes both once it arrives.
     */
    float startX, startY;
    boolean dragging;
    VelocityTracker velocityTracker;

    final void trackMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    /**
     * Offsets are measured from the start passed in, not from the fields. For example, with a view
     * height of 1000, offsetY 400 gives alpha 0.6 and scale 0.6, while offsetY 900 gives alpha 0.1
     * but the scale stops at 0.3. Upward or zero offsets keep scale 1 and do not call the
     * listener.
     */
    final void applyDrag(View view, float currentX, float currentY, float startX, float startY) {
        float offsetX = currentX - startX;
        float offsetY = currentY - startY;

        float scale = 1.0f;
        if (offsetY > 0) {
            float alpha = 1.0f - Math.abs(offsetY) / view.getHeight();
            scale = Math.max(alpha, 0.3f);
            scale = Math.min(scale, 1.0f);

            if (dragListener != null) {
                dragListener.onDrag(alpha);
            }
        }

        view.setTranslationX(offsetX);
        view.setTranslationY(offsetY);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }


    final void animateBack(View view, float currentX, float currentY, long speed) {
        // Copied into finals so the animation lambdas keep the original start even after the
        // fields are zeroed.
        final float startY = this.startY;
        final float startX = this.startX;

        // Y drives the animation unless it is already at the start, which also keeps the divisor
        // in updateAnimationX non-zero; X drives only a purely horizontal return.
        if (!isNear(currentY, startY)) {
            ValueAnimator animator = ValueAnimator.ofFloat(currentY, startY);
            animator.setDuration(speed);
            animator.addUpdateListener(a -> updateAnimationX(startY, currentY, currentX, startX, view, a));
            animator.setInterpolator(new LinearOutSlowInInterpolator());
            animator.start();
        } else if (!isNear(currentX, startX)) {
            ValueAnimator animator = ValueAnimator.ofFloat(currentX, startX);
            animator.setDuration(speed);
            animator.addUpdateListener(a -> updateAnimationY(startX, currentX, currentY, startY, view, a));
            animator.setInterpolator(new LinearOutSlowInInterpolator());
            animator.start();
        } else {
            animationState = 0;
        }
    }

    private void updateAnimationX(float startY, float currentY, float currentX, float startX, View view, ValueAnimator a) {
        float value = (float) a.getAnimatedValue();

        // Keeps the view on the straight line back to the start: with start (0,0) and current
        // (100,200), an animated y of 100 gives x 50.
        float x = (value - startY) / (currentY - startY) * (currentX - startX) + startX;
        float y = value;

        applyDrag(view, x, y, startX, startY);

        if (isNear(value, startY)) {
            GestureDismissHelper.this.startX = GestureDismissHelper.this.startY = 0;
            animationState = 0;
        }
    }

    private void updateAnimationY(float startX, float currentX, float currentY, float startY, View view, ValueAnimator a) {
        float value = (float) a.getAnimatedValue();

        float x = value;
        float y = (value - startX) / (currentX - startX) * (currentY - startY) + startY;

        applyDrag(view, x, y, startX, startY);

        if (isNear(value, startX)) {
            GestureDismissHelper.this.startX = GestureDismissHelper.this.startY = 0;
            animationState = 0;
        }
    }

    /**
     * The tolerance is far below a pixel, so this acts as an equality test for view coordinates.
     */
    private static boolean isNear(float p1, float p2) {
        return Math.abs(p1 - p2) < 0.00000001;
    }
}
