/*
 * Scales a texture view's content around its center so a video frame can fill the view, with the
 * overflow cropped. setVideoParams stores the mode and video size and requests a layout; onMeasure
 * then rebuilds the transform from the measured view size.
 */
package li.etc.media.exoplayer.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public final class VideoTextureView extends TextureView {
	private final Matrix transformMatrix;
	private int videoWidth;
	private int videoHeight;
	private int scalingMode;

	public VideoTextureView(Context context) {
		super(context);
		transformMatrix = new Matrix();
	}

	public VideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		transformMatrix = new Matrix();
	}

	public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		transformMatrix = new Matrix();
	}

	public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		transformMatrix = new Matrix();
	}

	public final void setVideoParams(int scalingMode, int videoWidth, int videoHeight) {
		this.scalingMode = scalingMode;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		requestLayout();
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If either video dimension is zero, the transform from the previous pass is kept.
		if (videoHeight > 0 && videoWidth > 0) {
			// Scaling mode 1 crops the video to fill the view; any other mode clears the transform
			if (scalingMode != 1) {
				transformMatrix.reset();
				setTransform(transformMatrix);
				return;
			}
			float viewWidth = (float) getMeasuredWidth();
			float viewHeight = (float) getMeasuredHeight();
			float scaleX = viewWidth / (float) videoWidth;
			float scaleY = viewHeight / (float) videoHeight;
			// Taking the larger scale makes the video cover both axes. Example: a 1080 by 1080
			// view and a 1920 by 1080 video give scaleX 0.5625 and scaleY 1. So x is stretched by
			// about 1.78 and y by 1, pivoting at the center so equal amounts are cropped on each
			// side.
			float scale = Math.max(scaleX, scaleY);
			transformMatrix.setScale(scale / scaleX, scale / scaleY, viewWidth / 2.0F, viewHeight / 2.0F);
			setTransform(transformMatrix);
		}
	}
}
