/*
 * Binds a video playback screen whose root is a StoryPlayLayout holding a SimpleVideoPlayerView,
 * three FrameLayout containers, an EmptyView2 and a ViewStub. bind resolves the six views by id
 * from the root, in alphabetical order of id. It builds the binding only if each one is present,
 * and otherwise names the first absent id in a NullPointerException.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import li.etc.media.exoplayer.video.SimpleVideoPlayerView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;
import live.kuaidian.tv.view.story.StoryPlayLayout;

public final class StoryPlayBinding implements ViewBinding {
  @NonNull
  private final StoryPlayLayout rootView;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final FrameLayout landscapePanelContainer;

  /**
   * Holds the stub itself, not the layout it inflates.
   */
  @NonNull
  public final ViewStub nonWifiViewStub;

  @NonNull
  public final FrameLayout playerUiContainer;

  @NonNull
  public final SimpleVideoPlayerView playerView;

  /**
   * Three parameters are FrameLayouts, so the argument order in bind must match this list; a swap
   * compiles but binds the wrong containers.
   */
  private StoryPlayBinding(@NonNull StoryPlayLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull EmptyView2 emptyView,
      @NonNull FrameLayout landscapePanelContainer, @NonNull ViewStub nonWifiViewStub,
      @NonNull FrameLayout playerUiContainer, @NonNull SimpleVideoPlayerView playerView) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.emptyView = emptyView;
    this.landscapePanelContainer = landscapePanelContainer;
    this.nonWifiViewStub = nonWifiViewStub;
    this.playerUiContainer = playerUiContainer;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public StoryPlayLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoryPlayBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The first lookup; if child_fragment_container is absent, no other view is searched.
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = rootView.findViewById(id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.landscape_panel_container;
      FrameLayout landscapePanelContainer = rootView.findViewById(id);
      if (landscapePanelContainer == null) {
        break missingId;
      }

      // Bind before the stub is inflated: an inflated ViewStub removes itself from its parent, so
      // this lookup would then find it only if the inflated view reuses this id.
      id = R.id.non_wifi_view_stub;
      ViewStub nonWifiViewStub = rootView.findViewById(id);
      if (nonWifiViewStub == null) {
        break missingId;
      }

      id = R.id.player_ui_container;
      FrameLayout playerUiContainer = rootView.findViewById(id);
      if (playerUiContainer == null) {
        break missingId;
      }

      // Checked last, so the player view is reported only when the five other views are present.
      id = R.id.player_view;
      SimpleVideoPlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      // The root must be a StoryPlayLayout; the cast runs only after all lookups pass, so an
      // absent view is reported before a wrong root type.
      return new StoryPlayBinding((StoryPlayLayout) rootView, childFragmentContainer, emptyView,
          landscapePanelContainer, nonWifiViewStub, playerUiContainer, playerView);
    }
    // Example: with landscape_panel_container absent, id holds R.id.landscape_panel_container at
    // the break, and non_wifi_view_stub and the later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
