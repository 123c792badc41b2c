/*
 * Inflates the story player's overlay layout into a given parent and collects its toolbar, bottom
 * bar, playback, danmaku, like, lock, share and subscribe views, plus a nested
 * GestureOverlayBinding for the included gesture panel. inflate walks the root's IDs in a fixed
 * order inside a labelled block. The included panel is resolved in its own inner labelled block
 * against the include view only, and a failure there throws at once with the inner ID.
 * danmakuToggleView may be null and is stored as such; every other field is non-null once inflate
 * returns.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;
import live.kuaidian.tv.view.playerview.StoryProgressBar;

public final class FragmentStoryPlayerUiBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottombarLayout;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final TextView danmakuSendView;

  /**
   * Stays null when the inflated layout has no danmaku_toggle_view, so callers must null-check it
   * before use.
   */
  @Nullable
  public final AppCompatImageView danmakuToggleView;

  /**
   * Built from the views inside the included gesture panel rather than from this binding's root
   * directly, giving grouped access to the brightness, volume, seek and speed indicators.
   */
  @NonNull
  public final GestureOverlayBinding gestureUi;

  @NonNull
  public final LikeAnimateView likeView;

  @NonNull
  public final ImageView lockView;

  @NonNull
  public final AppCompatImageView moreView;

  @NonNull
  public final SkyStateButton nextComingUpTipView;

  @NonNull
  public final AppCompatTextView playerCurrentDurationView;

  @NonNull
  public final AppCompatImageView playerIconView;

  @NonNull
  public final View playerOrientationView;

  @NonNull
  public final StoryProgressBar playerSeekProgressBar;

  @NonNull
  public final View playerSpeedView;

  @NonNull
  public final AppCompatTextView playerTotalDurationView;

  @NonNull
  public final AppCompatImageView shareView;

  @NonNull
  public final View storyChapterView;

  @NonNull
  public final AppStyleButton subscribeView;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final FrameLayout toolbarLayout;

  private FragmentStoryPlayerUiBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bottombarLayout, @NonNull AppCompatImageView closeView,
      @NonNull TextView danmakuSendView, @Nullable AppCompatImageView danmakuToggleView,
      @NonNull GestureOverlayBinding gestureUi, @NonNull LikeAnimateView likeView,
      @NonNull ImageView lockView, @NonNull AppCompatImageView moreView,
      @NonNull SkyStateButton nextComingUpTipView,
      @NonNull AppCompatTextView playerCurrentDurationView,
      @NonNull AppCompatImageView playerIconView, @NonNull View playerOrientationView,
      @NonNull StoryProgressBar playerSeekProgressBar, @NonNull View playerSpeedView,
      @NonNull AppCompatTextView playerTotalDurationView, @NonNull AppCompatImageView shareView,
      @NonNull View storyChapterView, @NonNull AppStyleButton subscribeView,
      @NonNull AppCompatTextView titleView, @NonNull FrameLayout toolbarLayout) {
    this.rootView = rootView;
    this.bottombarLayout = bottombarLayout;
    this.closeView = closeView;
    this.danmakuSendView = danmakuSendView;
    this.danmakuToggleView = danmakuToggleView;
    this.gestureUi = gestureUi;
    this.likeView = likeView;
    this.lockView = lockView;
    this.moreView = moreView;
    this.nextComingUpTipView = nextComingUpTipView;
    this.playerCurrentDurationView = playerCurrentDurationView;
    this.playerIconView = playerIconView;
    this.playerOrientationView = playerOrientationView;
    this.playerSeekProgressBar = playerSeekProgressBar;
    this.playerSpeedView = playerSpeedView;
    this.playerTotalDurationView = playerTotalDurationView;
    this.shareView = shareView;
    this.storyChapterView = storyChapterView;
    this.subscribeView = subscribeView;
    this.titleView = titleView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoryPlayerUiBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent supplies layout parameters for the root, but attachToRoot is false, so the caller
    // must add getRoot to a container itself.
    View root = inflater.inflate(R.layout.fragment_story_player_ui, parent, false);
    // id tracks the outer lookup in progress, and on a break it names the missing view. It is not
    // used for failures inside the gesture panel, which have their own variable.
    int id;
    missingId: {
      id = R.id.bottombar_layout;
      FrameLayout bottombarLayout = root.findViewById(R.id.bottombar_layout);
      if (bottombarLayout == null) {
        break missingId;
      }

      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(R.id.close_view);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.danmaku_send_view;
      TextView danmakuSendView = root.findViewById(R.id.danmaku_send_view);
      if (danmakuSendView == null) {
        break missingId;
      }

      // Optional view: may be absent from the layout
      AppCompatImageView danmakuToggleView = root.findViewById(R.id.danmaku_toggle_view);

      id = R.id.include_story_player_gesture_ui;
      // An include element's ID becomes the ID of the included layout's root view. That is why the
      // panel is found under include_story_player_gesture_ui and later cast to FrameLayout.
      View includeStoryPlayerGestureUi = root.findViewById(R.id.include_story_player_gesture_ui);
      if (includeStoryPlayerGestureUi == null) {
        break missingId;
      }

      // gestureUi starts null and is assigned only on the inner block's success path, so
      // afterwards its nullness records whether every panel view was found.
      GestureOverlayBinding gestureUi = null;
      // gestureId plays the same role as id for the panel. At a break it holds the panel ID that
      // was absent, for example R.id.seek_layout if the first three panel views exist.
      int gestureId;
      missingGestureId: {
        gestureId = R.id.brightness_layout;
        // Inner lookups search only the included panel's subtree, so a view with the same ID
        // elsewhere in the root cannot satisfy them.
        CardLinearLayout brightnessLayout = includeStoryPlayerGestureUi.findViewById(R.id.brightness_layout);
        if (brightnessLayout == null) {
          break missingGestureId;
        }

        gestureId = R.id.brightness_progress_bar;
        ProgressBar brightnessProgressBar = includeStoryPlayerGestureUi.findViewById(R.id.brightness_progress_bar);
        if (brightnessProgressBar == null) {
          break missingGestureId;
        }

        gestureId = R.id.current_duration_view;
        TextView currentDurationView = includeStoryPlayerGestureUi.findViewById(R.id.current_duration_view);
        if (currentDurationView == null) {
          break missingGestureId;
        }

        gestureId = R.id.seek_layout;
        CardLinearLayout seekLayout = includeStoryPlayerGestureUi.findViewById(R.id.seek_layout);
        if (seekLayout == null) {
          break missingGestureId;
        }

        gestureId = R.id.seek_progress_bar;
        ProgressBar seekProgressBar = includeStoryPlayerGestureUi.findViewById(R.id.seek_progress_bar);
        if (seekProgressBar == null) {
          break missingGestureId;
        }

        // All three speed image views are required, so a panel with fewer of them fails here
        // rather than producing a binding with null slots.
        gestureId = R.id.speed_image_view_1;
        AppCompatImageView speedImageView1 = includeStoryPlayerGestureUi.findViewById(R.id.speed_image_view_1);
        if (speedImageView1 == null) {
          break missingGestureId;
        }

        gestureId = R.id.speed_image_view_2;
        AppCompatImageView speedImageView2 = includeStoryPlayerGestureUi.findViewById(R.id.speed_image_view_2);
        if (speedImageView2 == null) {
          break missingGestureId;
        }

        gestureId = R.id.speed_image_view_3;
        AppCompatImageView speedImageView3 = includeStoryPlayerGestureUi.findViewById(R.id.speed_image_view_3);
        if (speedImageView3 == null) {
          break missingGestureId;
        }

        gestureId = R.id.speed_layout;
        CardLinearLayout speedLayout = includeStoryPlayerGestureUi.findViewById(R.id.speed_layout);
        if (speedLayout == null) {
          break missingGestureId;
        }

        gestureId = R.id.total_duration_view;
        TextView totalDurationView = includeStoryPlayerGestureUi.findViewById(R.id.total_duration_view);
        if (totalDurationView == null) {
          break missingGestureId;
        }

        gestureId = R.id.volume_layout;
        CardLinearLayout volumeLayout = includeStoryPlayerGestureUi.findViewById(R.id.volume_layout);
        if (volumeLayout == null) {
          break missingGestureId;
        }

        gestureId = R.id.volume_progress_bar;
        ProgressBar volumeProgressBar = includeStoryPlayerGestureUi.findViewById(R.id.volume_progress_bar);
        if (volumeProgressBar == null) {
          break missingGestureId;
        }

        // The include root must be a FrameLayout for this cast, and the twelve panel views are
        // passed in the order they were looked up.
        gestureUi = new GestureOverlayBinding((FrameLayout) includeStoryPlayerGestureUi,
            brightnessLayout, brightnessProgressBar, currentDurationView, seekLayout,
            seekProgressBar, speedImageView1, speedImageView2, speedImageView3, speedLayout,
            totalDurationView, volumeLayout, volumeProgressBar);
      }
      // A panel failure throws here directly instead of breaking the outer block. The outer
      // message path reads id, which still points at the include ID, so throwing here keeps the
      // reported name on the inner view.
      if (gestureUi == null) {
        // The name is looked up through the panel's Resources. For example, if volume_progress_bar
        // is the only absent view, gestureId ends as R.id.volume_progress_bar and the message
        // names it.
        String missingGestureName = includeStoryPlayerGestureUi.getResources().getResourceName(gestureId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingGestureName));
      }

      // Outer lookups resume only after the panel has been bound, so a layout missing both a panel
      // view and like_view reports the panel view.
      id = R.id.like_view;
      LikeAnimateView likeView = root.findViewById(R.id.like_view);
      if (likeView == null) {
        break missingId;
      }

      id = R.id.lock_view;
      ImageView lockView = root.findViewById(R.id.lock_view);
      if (lockView == null) {
        break missingId;
      }

      id = R.id.more_view;
      AppCompatImageView moreView = root.findViewById(R.id.more_view);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.next_coming_up_tip_view;
      SkyStateButton nextComingUpTipView = root.findViewById(R.id.next_coming_up_tip_view);
      if (nextComingUpTipView == null) {
        break missingId;
      }

      id = R.id.player_current_duration_view;
      AppCompatTextView playerCurrentDurationView = root.findViewById(R.id.player_current_duration_view);
      if (playerCurrentDurationView == null) {
        break missingId;
      }

      id = R.id.player_icon_view;
      AppCompatImageView playerIconView = root.findViewById(R.id.player_icon_view);
      if (playerIconView == null) {
        break missingId;
      }

      id = R.id.player_orientation_view;
      // playerOrientationView, playerSpeedView and storyChapterView are typed as plain View, so a
      // widget of any type with these IDs satisfies the lookup.
      View playerOrientationView = root.findViewById(R.id.player_orientation_view);
      if (playerOrientationView == null) {
        break missingId;
      }

      id = R.id.player_seek_progress_bar;
      // findViewById returns a generic type, so a view of another class with this ID fails with
      // ClassCastException at this assignment rather than yielding null.
      StoryProgressBar playerSeekProgressBar = root.findViewById(R.id.player_seek_progress_bar);
      if (playerSeekProgressBar == null) {
        break missingId;
      }

      id = R.id.player_speed_view;
      View playerSpeedView = root.findViewById(R.id.player_speed_view);
      if (playerSpeedView == null) {
        break missingId;
      }

      id = R.id.player_total_duration_view;
      AppCompatTextView playerTotalDurationView = root.findViewById(R.id.player_total_duration_view);
      if (playerTotalDurationView == null) {
        break missingId;
      }

      id = R.id.share_view;
      AppCompatImageView shareView = root.findViewById(R.id.share_view);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.story_chapter_view;
      View storyChapterView = root.findViewById(R.id.story_chapter_view);
      if (storyChapterView == null) {
        break missingId;
      }

      id = R.id.subscribe_view;
      AppStyleButton subscribeView = root.findViewById(R.id.subscribe_view);
      if (subscribeView == null) {
        break missingId;
      }

      id = R.id.title_view;
      AppCompatTextView titleView = root.findViewById(R.id.title_view);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = root.findViewById(R.id.toolbar_layout);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only when every required outer lookup and the whole panel succeeded;
      // danmakuToggleView is the single argument allowed to be null.
      return new FragmentStoryPlayerUiBinding((FrameLayout) root, bottombarLayout, closeView,
          danmakuSendView, danmakuToggleView, gestureUi, likeView, lockView, moreView,
          nextComingUpTipView, playerCurrentDurationView, playerIconView, playerOrientationView,
          playerSeekProgressBar, playerSpeedView, playerTotalDurationView, shareView,
          storyChapterView, subscribeView, titleView, toolbarLayout);
    }
    // For example, if share_view is absent, every lookup from bottombar_layout through
    // player_total_duration_view has passed and id equals R.id.share_view. The exception message
    // then carries its resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
