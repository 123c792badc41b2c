package li.etc.media.exoplayer.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import li.etc.media.exoplayer.widget.AspectRatioFrameLayout;
import li.etc.media.exoplayer.widget.VideoTextureView;

/**
 * Hosts a VideoTextureView inside an AspectRatioFrameLayout and keeps both in step with the
 * attached player's video size and play state.
 */
public class SimpleVideoPlayerView extends FrameLayout {
	/**
	 * Listeners in this list are moved along with the player in setPlayer, detached from the old
	 * one and attached to the new one.
	 */
	private final List<Player.Listener> videoListeners = new ArrayList<>();
	private ComponentListener componentListener;
	protected VideoTextureView surfaceView;
	protected Player player;
	private int resizeMode;
	protected AspectRatioFrameLayout aspectRatioLayout;
	private VideoSize videoSize;
	protected ControlDispatcher controlDispatcher;

	public SimpleVideoPlayerView(Context context) {
		super(context);
		this.initialize(context, null);
	}

	public SimpleVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize(context, attrs);
	}

	public SimpleVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initialize(context, attrs);
	}

	public SimpleVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initialize(context, attrs);
	}

	/**
	 * All four constructors end here, so the inflated layout must contain the aspect ratio layout
	 * or the cast and later calls fail.
	 */
	private void initialize(Context context, AttributeSet attrs) {
		View controlView = LayoutInflater.from(context).inflate(li.etc.media.exoplayer.PlayerResources.PlayerLayouts.videoPlayerView, this);
		aspectRatioLayout = (AspectRatioFrameLayout) controlView.findViewById(li.etc.media.exoplayer.PlayerResources.PlayerIds.aspectRatioLayout);

		// Scaling mode handed to the texture view; 1 crops the video to fill it
		resizeMode = 0;
		componentListener = createComponentListener();

		// Default for the frame's resize mode, also used when the XML attribute is absent.
		int aspectRatioMode = 3;

		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, li.etc.media.exoplayer.PlayerResources.PlayerStyleables.SimpleVideoPlayerView, 0, 0);
			// The XML attribute named resizeMode feeds the frame layout, while scaleMode feeds the
			// texture view's scaling mode.
			aspectRatioMode = a.getInt(li.etc.media.exoplayer.PlayerResources.PlayerStyleables.SimpleVideoPlayerView_resizeMode, 3);
			resizeMode = a.getInt(li.etc.media.exoplayer.PlayerResources.PlayerStyleables.SimpleVideoPlayerView_scaleMode, resizeMode);
			// The TypedArray is recycled before use continues because the values have already been
			// read out.
			a.recycle();
		}

		aspectRatioLayout.setResizeMode(aspectRatioMode);

		surfaceView = new VideoTextureView(context);
		// A non-opaque texture lets whatever lies behind show through before the first frame
		// arrives.
		surfaceView.setOpaque(false);
		// Index 0 puts the texture beneath any other children of the aspect ratio layout.
		aspectRatioLayout.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private SimpleVideoPlayerView.ComponentListener createComponentListener() {
		return new SimpleVideoPlayerView.ComponentListener();
	}

	/**
	 * Passing the same player returns early so listeners are not registered twice; passing null
	 * only detaches the old player.
	 */
	public void setPlayer(Player player) {
		Player oldPlayer = this.player;
		if (oldPlayer == player)
			return;

		// Everything registered on the old player, including the surface, is removed before the
		// reference is replaced.
		if (oldPlayer != null) {
			oldPlayer.removeListener(componentListener);
			if (videoListeners.size() > 0) {
				Iterator<Player.Listener> iterator = videoListeners.iterator();
				while (iterator.hasNext()) {
					oldPlayer.removeListener(iterator.next());
				}
			}
			oldPlayer.clearVideoTextureView(surfaceView);
		}

		this.player = player;
		if (player != null) {
			// The surface is attached only when this check on the player passes; the listeners are
			// attached either way.
			if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
				player.setVideoTextureView(surfaceView);
			}
			player.addListener(componentListener);

			Iterator<Player.Listener> iterator = videoListeners.iterator();
			while (iterator.hasNext()) {
				this.player.addListener(iterator.next());
			}
		}
	}

	public void setControlDispatcher(ControlDispatcher controlDispatcher) {
		this.controlDispatcher = controlDispatcher;
	}

	/**
	 * A null layout is ignored, so this may be called before the layout exists.
	 */
	protected static void applyAspectRatio(float videoAspectRatio, AspectRatioFrameLayout aspectRatioLayout) {
		if (aspectRatioLayout != null)
			aspectRatioLayout.setAspectRatio(videoAspectRatio);
	}

	/**
	 * Fit shows the whole video inside the view; otherwise the video is zoomed to fill the view and
	 * the overflowing sides are cropped. Both orientations scale the same way.
	 */
	public void setTextureScale(boolean scaleToFit, int orientation) {
		aspectRatioLayout.setResizeMode(scaleToFit ? 0 : 4);
	}

	protected final void updateVideoSize(int width, int height, VideoTextureView surfaceView) {
		if (surfaceView != null)
			surfaceView.setVideoParams(resizeMode, width, height);
	}

	/**
	 * The frame mode depends on both flags: 3 when paused, 2 while buffering, otherwise
	 * 1. The last known video size is reapplied so the texture picks up the new scaling mode.
	 */
	public final void onStateChanged(boolean playWhenReady, int playbackState) {
		// When not playing, the video is cropped and the frame fills the view
		resizeMode = playWhenReady ? 0 : 1;
		aspectRatioLayout.setResizeMode(playWhenReady ? (playbackState == Player.STATE_BUFFERING ? 2 : 1) : 3);
		if (videoSize != null) {
			updateVideoSize(videoSize.width, videoSize.height, surfaceView);
		}
	}


	/**
	 * Records each video size change, then updates the frame's aspect ratio and the texture's
	 * scaling from it.
	 */
	public final class ComponentListener implements Player.Listener {
		@Override
		public final void onVideoSizeChanged(VideoSize videoSize) {
			SimpleVideoPlayerView.this.videoSize = videoSize;
			// A zero width or height gives a ratio of 1; otherwise width times the pixel ratio over
			// height, e.g. 1920 by 1080 with a pixel ratio of 1 gives about 1.78.
			SimpleVideoPlayerView.applyAspectRatio((videoSize.height == 0 || videoSize.width == 0) ? 1.0F : (float) videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height, aspectRatioLayout);
			updateVideoSize(videoSize.width, videoSize.height, surfaceView);
		}

	}
}
