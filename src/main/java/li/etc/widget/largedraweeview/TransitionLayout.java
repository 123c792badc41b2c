/*
 * Draws its children through one progress value from 0 to 1 that animateTo drives with a
 * ValueAnimator. dispatchDraw maps that value either to a fade or to a clip and scale between
 * sourceRect and the fitted content rect. setSourceRect or startEnterTransition arm the enter
 * animation once, for the next pre-draw. startExitTransition or startExitAnimation animate back to
 * 0 from wherever progress stands, so an exit during the enter reverses without a jump. The
 * content size these calls store is read again on every frame by computeEndRect.
 */
package li.etc.widget.largedraweeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * Frame for the large image viewer. The enter transition grows the content from the source rect
 * (the thumbnail it opens from, with its corner radius) to the image's fitted rect; the exit
 * transition shrinks it back and then calls the exit listener. Without a source rect the content
 * fades in and out instead. Content size 0 means the source rect's shape.
 */
public class TransitionLayout extends FrameLayout {
    /**
     * Both directions take 300 ms however far progress has to travel.
     */
    private static final long DURATION = 300L;

    public interface InterpolatorProvider {
        Interpolator getEnterInterpolator();

        Interpolator getExitInterpolator();
    }

    private final Path clipPath = new Path();
    private final RectF currentRect = new RectF();
    private final RectF endRect = new RectF();

    private Rect sourceRect;
    private float sourceRadius;
    /**
     * Added in full at progress 0 and shrinks linearly to nothing at 1.
     */
    private int offset;
    private int contentWidth;
    private int contentHeight;
    private InterpolatorProvider interpolatorProvider;
    private Runnable enterAnimationListener;
    private Runnable exitAnimationListener;
    private ValueAnimator animator;
    /**
     * Together with entered, this makes the enter animation start at most once per instance.
     */
    private boolean enterPending;
    private boolean entered;
    /**
     * 0 draws the content at the source rect (or transparent), 1 draws it as laid out.
     */
    private float progress = 1f;

    public TransitionLayout(Context context) {
        super(context);
    }

    public TransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets where the content comes from and starts the enter transition on the next frame, unless
     * it has already run.
     */
    public void setSourceRect(Rect rect, float radius) {
        sourceRect = rect;
        sourceRadius = radius;
        // Reuses the stored content size. A later startEnterTransition call still updates the
        // size, because the size is stored before the once-only check.
        startEnterTransition(contentWidth, contentHeight);
    }

    /**
     * Added to the source rect's top, for a rect measured while the system bars took other space.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setInterpolatorProvider(InterpolatorProvider provider) {
        interpolatorProvider = provider;
    }

    public void setEnterAnimationListener(Runnable listener) {
        enterAnimationListener = listener;
    }

    public void setExitAnimationListener(Runnable listener) {
        exitAnimationListener = listener;
    }

    /**
     * Runs once, on the first frame after this call, so the listeners and interpolators set right
     * after it still apply.
     */
    public void startEnterTransition(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        if (entered || enterPending) {
            return;
        }
        enterPending = true;
        // Dropping to 0 before the first frame keeps the content from being drawn full size or
        // opaque before the animation starts.
        progress = 0f;
        invalidate();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it fires on one pre-draw only. Returning true
                // lets that frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                enterPending = false;
                entered = true;
                animateTo(1f, interpolatorProvider == null ? null : interpolatorProvider.getEnterInterpolator(), enterAnimationListener);
                return true;
            }
        });
    }

    public void startExitTransition(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        startExitAnimation();
    }

    public void startExitAnimation() {
        animateTo(0f, interpolatorProvider == null ? null : interpolatorProvider.getExitInterpolator(), exitAnimationListener);
    }

    private void animateTo(float target, Interpolator interpolator, Runnable endListener) {
        // Removing listeners before cancel keeps the old animator's end listener from running,
        // since cancel also delivers onAnimationEnd.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Starts from the current progress. An exit at 0.6 animates from 0.6 to 0 over the full
        // 300 ms.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(DURATION);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the resting value to exactly target before the listener runs.
                progress = target;
                invalidate();
                if (endListener != null) {
                    endListener.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At 1 the children draw normally, with no clip, layer or transform.
        if (progress >= 1f) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        if (sourceRect == null) {
            // Without a source rect, a layer with alpha round(255 * p) fades the content. For
            // example, p 0.5 gives 128.
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), Math.round(255 * progress));
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
            return;
        }
        computeEndRect();
        float p = progress;
        // Each edge moves linearly. With a source top of 100, an offset of 20 and an end top of
        // 300, p 0.5 gives 120 + (300 - 120) * 0.5 = 210.
        currentRect.set(
                sourceRect.left + (endRect.left - sourceRect.left) * p,
                sourceRect.top + offset + (endRect.top - sourceRect.top - offset) * p,
                sourceRect.right + (endRect.right - sourceRect.right) * p,
                sourceRect.bottom + offset + (endRect.bottom - sourceRect.bottom - offset) * p);
        // The corner radius runs from sourceRadius at 0 down to square corners at 1.
        float radius = sourceRadius * (1f - p);
        clipPath.reset();
        clipPath.addRoundRect(currentRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The fitted image is scaled to cover the current rect, centred on it, so a cropped
        // thumbnail opens into the whole image.
        float scale = Math.max(currentRect.width() / endRect.width(), currentRect.height() / endRect.height());
        // Canvas transforms apply to drawing in reverse order: the content is scaled about
        // endRect's centre, then moved so that centre sits on currentRect's centre. An end rect of
        // 1000x500 and a current rect of 200x200 give scale max(0.2, 0.4) = 0.4, which makes
        // 400x200, and the clip crops the sides.
        canvas.translate(currentRect.centerX() - endRect.centerX(), currentRect.centerY() - endRect.centerY());
        canvas.scale(scale, scale, endRect.centerX(), endRect.centerY());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * The content's rect fitted and centred in this layout.
     */
    private void computeEndRect() {
        float width = contentWidth;
        float height = contentHeight;
        // A zero or negative content size falls back to the source rect's shape. Each side is at
        // least 1, so the ratios below never divide by zero.
        if (width <= 0 || height <= 0) {
            width = Math.max(sourceRect.width(), 1);
            height = Math.max(sourceRect.height(), 1);
        }
        // fit is the smaller ratio. A 1080x1920 layout with 1000x500 content gives min(1.08, 3.84)
        // = 1.08, which is a 1080x540 rect centred at top 690.
        float fit = Math.min(getWidth() / width, getHeight() / height);
        float fittedWidth = width * fit;
        float fittedHeight = height * fit;
        endRect.set((getWidth() - fittedWidth) / 2f, (getHeight() - fittedHeight) / 2f,
                (getWidth() + fittedWidth) / 2f, (getHeight() + fittedHeight) / 2f);
    }
}
