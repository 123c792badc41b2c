/*
 * Binds the story playback screen, whose root is a StoryPlayLayout. The root holds the
 * SimpleVideoPlayerView, a StoryDanmakuView, an empty view, a ViewStub, and FrameLayout containers
 * for player UI, a landscape panel and child fragments. bind looks up the seven views in order and
 * builds the binding only when all are found; otherwise it reports the first missing id. getRoot
 * returns the root typed as StoryPlayLayout, so callers need no cast.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import li.etc.media.exoplayer.video.SimpleVideoPlayerView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;
import live.kuaidian.tv.view.story.StoryDanmakuView;
import live.kuaidian.tv.view.story.StoryPlayLayout;

public final class StoryPlayBinding2 implements ViewBinding {
    private final StoryPlayLayout rootView;

    public final FrameLayout childFragmentContainer;

    public final StoryDanmakuView danmakuLayout;

    public final EmptyView2 emptyView;

    public final FrameLayout landscapePanelContainer;

    /**
     * This field keeps the stub itself. An inflated ViewStub removes itself from the hierarchy, so
     * bind must run before inflation. Otherwise the lookup of this id fails, unless the inflated
     * view reuses the same id.
     */
    public final ViewStub nonWifiViewStub;

    public final FrameLayout playerUiContainer;

    public final SimpleVideoPlayerView playerView;

    private StoryPlayBinding2(
            StoryPlayLayout rootView,
            FrameLayout childFragmentContainer,
            StoryDanmakuView danmakuLayout,
            EmptyView2 emptyView,
            FrameLayout landscapePanelContainer,
            ViewStub nonWifiViewStub,
            FrameLayout playerUiContainer,
            SimpleVideoPlayerView playerView
    ) {
        this.rootView = rootView;
        this.childFragmentContainer = childFragmentContainer;
        this.danmakuLayout = danmakuLayout;
        this.emptyView = emptyView;
        this.landscapePanelContainer = landscapePanelContainer;
        this.nonWifiViewStub = nonWifiViewStub;
        this.playerUiContainer = playerUiContainer;
        this.playerView = playerView;
    }

    @Override
    public StoryPlayLayout getRoot() {
        return rootView;
    }

    public static StoryPlayBinding2 bind(View rootView) {
        int id;
        missingId: {
            id = R.id.child_fragment_container;
            FrameLayout childFragmentContainer = (FrameLayout) rootView.findViewById(id);
            if (childFragmentContainer == null) {
                break missingId;
            }

            id = R.id.danmaku_layout;
            StoryDanmakuView danmakuLayout = (StoryDanmakuView) rootView.findViewById(id);
            if (danmakuLayout == null) {
                break missingId;
            }

            id = R.id.empty_view;
            EmptyView2 emptyView = (EmptyView2) rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.landscape_panel_container;
            FrameLayout landscapePanelContainer = (FrameLayout) rootView.findViewById(id);
            if (landscapePanelContainer == null) {
                break missingId;
            }

            id = R.id.non_wifi_view_stub;
            ViewStub nonWifiViewStub = (ViewStub) rootView.findViewById(id);
            if (nonWifiViewStub == null) {
                break missingId;
            }

            id = R.id.player_ui_container;
            FrameLayout playerUiContainer = (FrameLayout) rootView.findViewById(id);
            if (playerUiContainer == null) {
                break missingId;
            }

            id = R.id.player_view;
            SimpleVideoPlayerView playerView = (SimpleVideoPlayerView) rootView.findViewById(id);
            if (playerView == null) {
                break missingId;
            }

            // The cast requires a StoryPlayLayout at the top of the hierarchy passed in. A plain
            // FrameLayout root throws ClassCastException here even with every child found.
            return new StoryPlayBinding2((StoryPlayLayout) rootView, childFragmentContainer,
                    danmakuLayout, emptyView, landscapePanelContainer, nonWifiViewStub,
                    playerUiContainer, playerView);
        }
        // If only the player view is missing, all six earlier lookups succeed and id is
        // R.id.player_view when this message is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
