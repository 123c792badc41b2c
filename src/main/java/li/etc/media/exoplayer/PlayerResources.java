/*
 * Re-exports ids from the app's generated R: the aspect-ratio layout id, the video player view
 * layout and the styleable attributes the player views read. Each styleable int indexes the int
 * array of the same prefix when reading a TypedArray, as AspectRatioFrameLayout_resizeMode does
 * within AspectRatioFrameLayout.
 */
package li.etc.media.exoplayer;

import live.kuaidian.tv.R;

/**
 * The resource ids the player views use, gathered in one place.
 */
public final class PlayerResources {
	/**
	 * No instances; only the nested holders are read.
	 */
	private PlayerResources() {
	}

	public static final class PlayerIds {
		public static final int aspectRatioLayout = R.id.aspect_ratio_layout;
	}

	public static final class PlayerLayouts {
		public static final int videoPlayerView = R.layout.video_player_view;
	}

	public static final class PlayerStyleables {
		public static final int[] AspectRatioFrameLayout = R.styleable.AspectRatioFrameLayout;
		public static final int AspectRatioFrameLayout_aspectRatio = R.styleable.AspectRatioFrameLayout_aspectRatio;
		public static final int AspectRatioFrameLayout_resizeMode = R.styleable.AspectRatioFrameLayout_resizeMode;
		public static final int[] SimpleVideoPlayerView = R.styleable.SimpleVideoPlayerView;
		public static final int SimpleVideoPlayerView_resizeMode = R.styleable.SimpleVideoPlayerView_resizeMode;
		public static final int SimpleVideoPlayerView_scaleMode = R.styleable.SimpleVideoPlayerView_scaleMode;
	}
}
