/*
 * Stacks a drawee, a SubsamplingScaleImageView and a lazily added progress bar in one frame, and
 * routes every touch through dispatchTouchEvent. setImage puts the low-res request in the drawee,
 * then prefetches the full image under requestKey. On success, showImage gives animated formats to
 * the drawee and everything else to the scale view, whose load callback hides the drawee. Drag
 * state lives in GestureDismissHelper: its start point, dragging flag, animationState and velocity
 * tracker. trackDrag decides when a drag begins, applyDrag is fed each move, and endDrag either
 * calls the listener or starts animateBack. The request field marks the current load, and
 * callbacks for any other request are ignored.
 */
package li.etc.widget.largedraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Shows one large image: the low-res image at once in a drawee, then the full image, fetched to a
 * local file by ImagePrefetcher, in a zoomable subsampling view (animated images stay in the
 * drawee). A single tap performs a click; a downward drag of the unzoomed image drags the view
 * and, when released far or fast enough, ends in DragListener.onDragEnd, otherwise it springs back.
 */
public class LargeDraweeView extends FrameLayout {
    /**
     * A fling threshold in dp per second, multiplied by the display density in endDrag. At density
     * 3, a downward release faster than 3000 px/s dismisses.
     */
    private static final float DISMISS_VELOCITY_DP = 1000f;

    private final NonTouchDraweeView draweeView;
    private final SubsamplingScaleImageView scaleImageView;
    private final GestureDismissHelper dismissHelper;
    /**
     * One factory and one bar per view. The bar is made on the first showLoading(true) and reused
     * afterwards.
     */
    private final LoadingViewFactory loadingViewFactory = new ProgressLoadingViewFactory();
    /**
     * Lets two views prefetch the same image without cancelling each other.
     */
    private final String requestKey = "@" + Integer.toHexString(System.identityHashCode(this));

    private View loadingView;
    /**
     * When false, showLoading never creates or shows the built-in bar.
     */
    private boolean internalLoadingEnable = true;
    private boolean pullDownGestureEnable = true;
    /**
     * Set by prepareExitTransition and never cleared, so from then on the view swallows every
     * touch.
     */
    private boolean exiting;
    /**
     * The load currently wanted. Listener callbacks compare against it by identity.
     */
    private ImageRequest request;

    public LargeDraweeView(Context context) {
        this(context, null);
    }

    public LargeDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        draweeView = new NonTouchDraweeView(context, new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());
        // Added first, so the low-res drawee is drawn beneath the scale view.
        addView(draweeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scaleImageView = new SubsamplingScaleImageView(context);
        // CENTER_INSIDE as the minimum scale keeps the unzoomed image fitted, not cropped.
        // USE_EXIF rotates the image as its EXIF orientation says.
        scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        scaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        // The low-res image is hidden once the full image is on screen.
        scaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                draweeView.setVisibility(INVISIBLE);
            }
        });
        addView(scaleImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Only single taps are handled here. The detector is fed every event from
        // dispatchTouchEvent.
        dismissHelper = new GestureDismissHelper(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setDraweeInfo(DraweeImage info) {
        // ImageRequest.fromUri returns null for a null uri. A missing low-res uri therefore leaves
        // the drawee empty, and a missing full uri takes setImage's no-request branch.
        setImage(ImageRequest.fromUri(info.getImageUri()), ImageRequest.fromUri(info.getLowResUri()));
    }

    /**
     * Shows lowRes (may be null) at once and loads request in full. A new call drops the previous
     * request's results.
     */
    public void setImage(ImageRequest request, ImageRequest lowRes) {
        // The previous prefetch is cancelled under this view's key, and any late callback from it
        // also fails the identity checks below.
        if (this.request != null) {
            ImagePrefetcher.getInstance().cancel(this.request, requestKey);
        }
        this.request = request;
        // Clears the previous full image so the next one loads fresh, while the drawee is shown
        // again to carry the low-res image.
        scaleImageView.recycle();
        draweeView.setVisibility(VISIBLE);
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(lowRes)
                .setOldController(draweeView.getController())
                .build());
        // A null request leaves only the low-res image, with no prefetch and no progress bar.
        if (request == null) {
            showLoading(false);
            return;
        }
        showLoading(true);
        ImagePrefetcher.getInstance().prefetchWithKey(getContext(), request, requestKey, new PrefetchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                // Comparison is by identity, not equals. A newer setImage call, even for the same
                // uri, makes these callbacks stale.
                if (LargeDraweeView.this.request == request) {
                    loadingViewFactory.progress(progress);
                }
            }

            @Override
            public void onSuccess(Uri uri, ImageFormat image) {
                if (LargeDraweeView.this.request == request) {
                    showLoading(false);
                    showImage(uri, image);
                    // Drops the finished entry, which would otherwise keep this view referenced.
                    ImagePrefetcher.getInstance().cancel(request, requestKey);
                }
            }

            @Override
            public void onFailure() {
                // On failure the low-res image stays on screen, and only the bar is hidden.
                if (LargeDraweeView.this.request == request) {
                    showLoading(false);
                    ImagePrefetcher.getInstance().cancel(request, requestKey);
                }
            }
        });
    }

    public void setInternalLoadingEnable(boolean enable) {
        internalLoadingEnable = enable;
        // Disabling hides a bar that is already showing. Enabling shows nothing until the next
        // load.
        if (!enable) {
            showLoading(false);
        }
    }

    public void setPullDownGestureEnable(boolean enable) {
        pullDownGestureEnable = enable;
    }

    public void setPullDownListener(DragListener listener) {
        // Writes straight into the helper's field. With null, endDrag turns every release into a
        // spring back.
        dismissHelper.dragListener = listener;
    }

    /**
     * Zoom and drag offsets back to the fitted image.
     */
    public void reset() {
        scaleImageView.resetScaleAndCenter();
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Resets the image and ignores touches from now on, so the exit transition runs from the
     * fitted image undisturbed.
     */
    public void prepareExitTransition() {
        exiting = true;
        reset();
    }

    private void showImage(Uri uri, ImageFormat format) {
        // Animated GIF and animated WebP autoplay in the drawee. The scale view gets no image, so
        // its onImageLoaded never fires and the drawee stays visible.
        if (format == DefaultImageFormats.GIF || format == DefaultImageFormats.WEBP_ANIMATED) {
            draweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .setOldController(draweeView.getController())
                    .build());
        } else if (UriUtil.isLocalAssetUri(uri)) {
            scaleImageView.setImage(ImageSource.asset(uri.getPath().substring(1)));
        } else if (UriUtil.isLocalResourceUri(uri)) {
            scaleImageView.setImage(ImageSource.resource(Integer.parseInt(uri.getLastPathSegment())));
        } else {
            // Any other scheme, such as file or content, goes to ImageSource.uri.
            scaleImageView.setImage(ImageSource.uri(uri));
        }
    }

    private void showLoading(boolean show) {
        if (show && internalLoadingEnable) {
            // Added once as the last child, so the bar draws above both image views. Later calls
            // only reset it to 0 and show it.
            if (loadingView == null) {
                loadingView = loadingViewFactory.createLoadingView(getContext(), this);
                addView(loadingView);
            }
            loadingViewFactory.progress(0);
            loadingView.setVisibility(VISIBLE);
        } else if (loadingView != null) {
            // Hidden with GONE rather than removed, so the next load reuses the same bar.
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Every event passes the tap detector; once a pull-down starts, the children get a cancel and
     * the rest of the gesture drags this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (exiting) {
            // While exiting, events reach neither the children nor the tap detector.
            return true;
        }
        // The detector sees every event, dragged or not. GestureDetector only confirms a single
        // tap for a gesture that stayed within the touch slop.
        dismissHelper.gestureDetector.onTouchEvent(ev);
        // Once trackDrag reports a drag, the children get nothing after the cancel they were sent.
        if (!trackDrag(ev)) {
            super.dispatchTouchEvent(ev);
        }
        // Always returning true keeps the rest of the gesture coming to this view, even when no
        // child takes the down event.
        return true;
    }

    private boolean trackDrag(MotionEvent ev) {
        GestureDismissHelper helper = dismissHelper;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during the return animation keeps the animation's start point.
                if (helper.animationState == 0) {
                    helper.startX = ev.getRawX();
                    helper.startY = ev.getRawY();
                }
                // Each new gesture starts undragged, and velocity tracking begins with its down
                // event.
                helper.dragging = false;
                trackVelocity(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                // The first move that passes canStartDrag turns the gesture into a drag, and this
                // happens once per gesture.
                if (!helper.dragging && canStartDrag(ev)) {
                    helper.dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops ancestors from intercepting the rest of the gesture once the drag
                        // has begun.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // The children get an ACTION_CANCEL copy so they end their own handling. The
                    // copy is recycled, and the original event is left untouched.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (helper.dragging) {
                    // Offsets are measured in raw screen coordinates from the down point, which
                    // stay valid while this view itself moves.
                    helper.applyDrag(this, ev.getRawX(), ev.getRawY(), helper.startX, helper.startY);
                }
                return helper.dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end a drag. endDrag tells them apart and dismisses only on
                // UP.
                boolean wasDragging = helper.dragging;
                if (wasDragging) {
                    helper.dragging = false;
                    endDrag(ev);
                }
                // Releasing the tracker here means the next gesture starts from none.
                if (helper.velocityTracker != null) {
                    helper.velocityTracker.recycle();
                    helper.velocityTracker = null;
                }
                // Returning wasDragging keeps a drag's final UP from the children, which already
                // got a cancel.
                return wasDragging;
            default:
                // Pointer-down and other actions reach the children only when no drag is running.
                return helper.dragging;
        }
    }

    /**
     * Only a one-finger drag that is mostly downward, past the touch slop, on an image that is not
     * zoomed in, and not while the view is still springing back.
     */
    private boolean canStartDrag(MotionEvent ev) {
        float dx = ev.getRawX() - dismissHelper.startX;
        float dy = ev.getRawY() - dismissHelper.startY;
        // Zoom is judged only once the scale view is ready. Before that, for example while only
        // the low-res image shows, the image counts as unzoomed.
        boolean zoomed = scaleImageView.isReady() && scaleImageView.getScale() > scaleImageView.getMinScale();
        // With a touch slop of 24 px, a move of dx 10, dy 30 starts a drag. A move of dx 40, dy 30
        // does not, because it is more sideways than down, and an upward move never does.
        return pullDownGestureEnable && dismissHelper.animationState == 0 && ev.getPointerCount() == 1
                && dy > dismissHelper.touchSlop && dy > Math.abs(dx) && !zoomed;
    }

    /**
     * A release past a quarter of the height, or a fast downward fling, dismisses through the
     * listener; anything else animates back to the start.
     */
    private void endDrag(MotionEvent ev) {
        GestureDismissHelper helper = dismissHelper;
        float velocityY = 0f;
        if (helper.velocityTracker != null) {
            // 1000 gives pixels per second. Because tracking uses raw coordinates, a positive y
            // velocity means downward.
            helper.velocityTracker.computeCurrentVelocity(1000);
            velocityY = helper.velocityTracker.getYVelocity();
        }
        // For a 2000 px tall view, offsetY must exceed 500 px unless the fling beats the
        // density-scaled threshold.
        float offsetY = ev.getRawY() - helper.startY;
        float dismissVelocity = DISMISS_VELOCITY_DP * getResources().getDisplayMetrics().density;
        // Only ACTION_UP can dismiss, so a cancelled gesture always springs back.
        if (helper.dragListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
                && (offsetY > getHeight() / 4f || velocityY > dismissVelocity)) {
            helper.dragListener.onDragEnd();
        } else {
            // animationState 1 blocks new drags in canStartDrag and keeps the start point on the
            // next down until it returns to 0.
            helper.animationState = 1;
            helper.animateBack(this, ev.getRawX(), ev.getRawY(), helper.animationDuration);
        }
    }

    /**
     * The view moves while it is dragged, so the velocity is taken from screen coordinates.
     */
    private void trackVelocity(MotionEvent ev) {
        // A copy is moved to raw coordinates so the original event, which may still go to the
        // children, keeps its local ones.
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(ev.getRawX(), ev.getRawY());
        dismissHelper.trackMovement(event);
        event.recycle();
    }

    /**
     * A horizontal bar, a third of the screen wide, centred, filled in percent.
     */
    private static final class ProgressLoadingViewFactory implements LoadingViewFactory {
        private ProgressBar progressBar;

        @Override
        public View createLoadingView(Context context, ViewGroup parent) {
            // The horizontal style makes setProgress show a filled bar, and a max of 100 takes
            // percent values.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            // A 1080 px wide screen gives a 360 px bar. Gravity.CENTER in FrameLayout's
            // LayoutParams centres it in this view.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;
            progressBar.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return progressBar;
        }

        @Override
        public void progress(int progress) {
            // Progress can arrive before the bar exists, for example with internal loading
            // disabled. It is then dropped.
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    }
}
