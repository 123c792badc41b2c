/*
 * Resizes itself, and so its children, to a set width-to-height ratio. setAspectRatio and
 * setResizeMode store a value and request a layout only when it changes. onMeasure takes the size
 * the parent offers and, when that differs from the target ratio by more than one percent, derives
 * a new width or height for the resize mode and remeasures with exact sizes. Each pass with a
 * positive ratio also hands the ratios to an updater that keeps at most one posted run queued on
 * the view.
 */
package li.etc.media.exoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
	/**
	 * Zero or below turns the resize logic off. This is the state until setAspectRatio or the
	 * aspectRatio attribute supplies a positive value.
	 */
	private float aspectRatio;
	private final AspectRatioUpdater updater;
	private int resizeMode = 0;
	private AspectRatioListener aspectRatioListener;

	public AspectRatioFrameLayout(final Context context) {
		this(context, null);
	}

	public AspectRatioFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Without attributes the resize mode stays 0 and the ratio 0. The typed array is recycled
		// in finally even if a read throws.
		if (attrs != null) {
			TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, li.etc.media.exoplayer.PlayerResources.PlayerStyleables.AspectRatioFrameLayout, 0, 0);
			try {
				resizeMode = mTypedArray.getInt(li.etc.media.exoplayer.PlayerResources.PlayerStyleables.AspectRatioFrameLayout_resizeMode, 0);
				aspectRatio = mTypedArray.getFloat(li.etc.media.exoplayer.PlayerResources.PlayerStyleables.AspectRatioFrameLayout_aspectRatio, 0);
			} finally {
				mTypedArray.recycle();
			}
		}
		updater = new AspectRatioUpdater();
	}

	public final void setAspectRatio(final float newAspectRatio) {
		// Exact float comparison, so any change, however small, triggers a new layout.
		if (aspectRatio != newAspectRatio) {
			aspectRatio = newAspectRatio;
			requestLayout();
		}
	}

	public final void setAspectRatioListener(final AspectRatioListener listener) {
		aspectRatioListener = listener;
	}

	public final int getResizeMode() {
		return resizeMode;
	}

	public final void setResizeMode(final int newResizeMode) {
		if (resizeMode != newResizeMode) {
			resizeMode = newResizeMode;
			requestLayout();
		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// This first pass yields the size the parent specs allow, which the ratio logic then
		// adjusts.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio <= 0.0F) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		float viewAspectRatio = (float) width / (float) height;
		// Positive when the content is wider than the view. Example: a 1080 by 1920 view (0.5625)
		// with a 16:9 target (about 1.778) gives about 2.16.
		float aspectDeformation = aspectRatio / viewAspectRatio - 1.0F;
		if (Math.abs(aspectDeformation) <= 0.01F) {
			updater.requestUpdate(aspectRatio, viewAspectRatio, false);
			return;
		}
		// Modes other than 0, 1, 2 and 4 keep the measured size
		switch (resizeMode) {
			// Mode 0 fits by shrinking the dimension that would overflow. In the example, height
			// becomes 1080 / 1.778 = 607 (truncated) and width stays 1080.
			case 0:
				if (aspectDeformation > 0.0F) {
					height = (int) (width / aspectRatio);
					width = getMeasuredWidth();
				} else {
					width = (int) (height * aspectRatio);
					height = getMeasuredHeight();
				}
				break;
			// Mode 1 keeps the width and derives the height, even when that height is larger than
			// the one offered.
			case 1:
				height = (int) (width / aspectRatio);
				width = getMeasuredWidth();
				break;
			// Mode 2 keeps the height and derives the width.
			case 2: {
				width = (int) (height * aspectRatio);
				height = getMeasuredHeight();
				break;
			}
			// Mode 4 grows the other dimension past the offered size instead. The same example
			// gives a width of 1920 * 1.778 = 3413 with the height kept at 1920.
			case 4: {
				if (aspectDeformation > 0.0F) {
					width = (int) (height * aspectRatio);
					height = getMeasuredHeight();
				} else {
					height = (int) (width / aspectRatio);
					width = getMeasuredWidth();
				}
				break;
			}
		}
		updater.requestUpdate(aspectRatio, viewAspectRatio, true);
		// Exact specs make the frame and its children measure at the derived size.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public interface AspectRatioListener {
	}

	final class AspectRatioUpdater implements Runnable {

		private boolean fixedAspect;
		private boolean updatePending;
		private float targetRatio;
		private float videoRatio;

		private AspectRatioUpdater() {
		}

		/**
		 * Calls made before the posted run overwrite the stored values, so only the latest ratios
		 * remain. The pending flag keeps the queue to one post at a time.
		 */
		public final void requestUpdate(float targetRatio, float videoRatio, boolean fixedAspect) {
			this.targetRatio = targetRatio;
			this.videoRatio = videoRatio;
			this.fixedAspect = fixedAspect;
			if (!this.updatePending) {
				this.updatePending = true;
				AspectRatioFrameLayout.this.post(this);
			}
		}

		@Override
		public final void run() {
			// Clearing the flag first lets the next requestUpdate post again.
			updatePending = false;
			AspectRatioFrameLayout.AspectRatioListener listener = AspectRatioFrameLayout.this.aspectRatioListener;
			if (listener == null) {
				return;
			}

			AspectRatioFrameLayout.AspectRatioListener mAspectRatioListener = listener;
		}
	}
}
