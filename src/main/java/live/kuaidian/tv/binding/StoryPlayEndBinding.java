/*
 * Inflates the fragment_story_play_end layout and wraps its views in typed public fields. inflate
 * creates the view tree against the given parent without attaching it, then looks up twenty-four
 * required views in order. If one is missing, it throws NullPointerException with that view's
 * resource name. Three more views, a landscape panel container and two guidelines, are looked up
 * without a check and may be null. The constructor stores all of them, and getRoot returns the
 * inflated ConstraintLayout, so inflation and lookup both happen inside the single inflate call.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardFrameLayout;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.avatar.AvatarListLayout;
import live.kuaidian.tv.view.flip.StoryCommentFlipView;
import live.kuaidian.tv.view.like.LikeAnimateView;

/**
 * @noinspection ALL
 */
public final class StoryPlayEndBinding implements ViewBinding {
  /**
   * The inflated root, cast to ConstraintLayout in inflate and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout authorListLayout;

  @NonNull
  public final SkyButton avatarListText;

  @NonNull
  public final AvatarListLayout avatarListView;

  /**
   * Required, unlike topGuideline and middleGuideline, so code positioning views against
   * guidelines can rely only on this one being present.
   */
  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final LinearLayout buttonBarLayout;

  /**
   * Typed AppCompatImageView here, while EmptyStateBinding types its close as ImageView; both
   * bindings use R.id.close.
   */
  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final StoryCommentFlipView commentFlipView;

  @NonNull
  public final CardFrameLayout commentLayout;

  @NonNull
  public final AppStyleButton continueView;

  /**
   * Null when the inflated layout has no view with this ID, so every use needs a null check.
   */
  @Nullable
  public final FrameLayout endingLandscapePanelContainer;

  @NonNull
  public final SkyStateButton likeCountView;

  @NonNull
  public final LikeAnimateView likeIconView;

  @NonNull
  public final FrameLayout likeLayout;

  /**
   * Nullable like topGuideline; anything constrained to it must handle its absence.
   */
  @Nullable
  public final Guideline middleGuideline;

  @NonNull
  public final AppStyleButton recommendView;

  /**
   * replayView, shareView and storyStateView are AppCompatTextView fields; a different view class
   * under those IDs makes the lookup throw ClassCastException.
   */
  @NonNull
  public final AppCompatTextView replayView;

  @NonNull
  public final AppCompatTextView shareView;

  @NonNull
  public final SkyStateButton storyCommentCountView;

  @NonNull
  public final AppStyleButton storyCommentPublishView;

  @NonNull
  public final AppCompatTextView storyStateView;

  @NonNull
  public final AppStyleButton subscribeView;

  /**
   * Hour, minute and second are three separate required buttons; inflate fails if any one of them
   * is missing.
   */
  @NonNull
  public final SkyStateButton timeHourView;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final SkyStateButton timeMinuteView;

  @NonNull
  public final SkyStateButton timeSecondView;

  @NonNull
  public final FrameLayout toolbarLayout;

  /**
   * Looked up last and never checked, so it can be null even on a binding that inflate returned.
   */
  @Nullable
  public final Guideline topGuideline;

  /**
   * Takes the root plus twenty-seven views in the same order as the fields; the three nullable
   * parameters receive the unchecked lookups.
   */
  private StoryPlayEndBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout authorListLayout,
      @NonNull SkyButton avatarListText, @NonNull AvatarListLayout avatarListView, @NonNull Guideline bottomGuideline,
      @NonNull LinearLayout buttonBarLayout, @NonNull AppCompatImageView close, @NonNull StoryCommentFlipView commentFlipView,
      @NonNull CardFrameLayout commentLayout, @NonNull AppStyleButton continueView, @Nullable FrameLayout endingLandscapePanelContainer,
      @NonNull SkyStateButton likeCountView, @NonNull LikeAnimateView likeIconView, @NonNull FrameLayout likeLayout,
      @Nullable Guideline middleGuideline, @NonNull AppStyleButton recommendView, @NonNull AppCompatTextView replayView,
      @NonNull AppCompatTextView shareView, @NonNull SkyStateButton storyCommentCountView, @NonNull AppStyleButton storyCommentPublishView,
      @NonNull AppCompatTextView storyStateView, @NonNull AppStyleButton subscribeView, @NonNull SkyStateButton timeHourView,
      @NonNull LinearLayout timeLayout, @NonNull SkyStateButton timeMinuteView, @NonNull SkyStateButton timeSecondView,
      @NonNull FrameLayout toolbarLayout, @Nullable Guideline topGuideline) {
    this.rootView = rootView;
    this.authorListLayout = authorListLayout;
    this.avatarListText = avatarListText;
    this.avatarListView = avatarListView;
    this.bottomGuideline = bottomGuideline;
    this.buttonBarLayout = buttonBarLayout;
    this.close = close;
    this.commentFlipView = commentFlipView;
    this.commentLayout = commentLayout;
    this.continueView = continueView;
    this.endingLandscapePanelContainer = endingLandscapePanelContainer;
    this.likeCountView = likeCountView;
    this.likeIconView = likeIconView;
    this.likeLayout = likeLayout;
    this.middleGuideline = middleGuideline;
    this.recommendView = recommendView;
    this.replayView = replayView;
    this.shareView = shareView;
    this.storyCommentCountView = storyCommentCountView;
    this.storyCommentPublishView = storyCommentPublishView;
    this.storyStateView = storyStateView;
    this.subscribeView = subscribeView;
    this.timeHourView = timeHourView;
    this.timeLayout = timeLayout;
    this.timeMinuteView = timeMinuteView;
    this.timeSecondView = timeSecondView;
    this.toolbarLayout = toolbarLayout;
    this.topGuideline = topGuideline;
  }

  /**
   * Returns the same ConstraintLayout that inflate created; no other root is stored.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent only supplies layout parameters. The layout is inflated with attachToRoot false, so the
   * returned root is not yet in the hierarchy and the caller must attach getRoot() itself.
   */
  @NonNull
  public static StoryPlayEndBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout resource is fixed, and every configuration-specific version of it must contain
    // all twenty-four required IDs or inflate throws.
    View root = inflater.inflate(R.layout.fragment_story_play_end, parent, false);
    // Optional lookups also assign id but never break, so a break always follows a required lookup
    // and the error names a required view.
    int id;
    missingId: {
      // Required views are checked in constructor order; the first null one ends the block.
      id = R.id.author_list_layout;
      LinearLayout authorListLayout = root.findViewById(id);
      if (authorListLayout == null) {
        break missingId;
      }

      id = R.id.avatar_list_text;
      SkyButton avatarListText = root.findViewById(id);
      if (avatarListText == null) {
        break missingId;
      }

      id = R.id.avatar_list_view;
      AvatarListLayout avatarListView = root.findViewById(id);
      if (avatarListView == null) {
        break missingId;
      }

      id = R.id.bottom_guideline;
      Guideline bottomGuideline = root.findViewById(id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.button_bar_layout;
      LinearLayout buttonBarLayout = root.findViewById(id);
      if (buttonBarLayout == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageView close = root.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.comment_flip_view;
      StoryCommentFlipView commentFlipView = root.findViewById(id);
      if (commentFlipView == null) {
        break missingId;
      }

      id = R.id.comment_layout;
      CardFrameLayout commentLayout = root.findViewById(id);
      if (commentLayout == null) {
        break missingId;
      }

      id = R.id.continue_view;
      AppStyleButton continueView = root.findViewById(id);
      if (continueView == null) {
        break missingId;
      }

      // Optional view, may be absent
      id = R.id.ending_landscape_panel_container;
      // No null check: when the view is absent the field stays null and lookup goes on to
      // like_count_view.
      FrameLayout endingLandscapePanelContainer = root.findViewById(id);

      id = R.id.like_count_view;
      SkyStateButton likeCountView = root.findViewById(id);
      if (likeCountView == null) {
        break missingId;
      }

      id = R.id.like_icon_view;
      LikeAnimateView likeIconView = root.findViewById(id);
      if (likeIconView == null) {
        break missingId;
      }

      id = R.id.like_layout;
      FrameLayout likeLayout = root.findViewById(id);
      if (likeLayout == null) {
        break missingId;
      }

      // Optional view, may be absent
      id = R.id.middle_guideline;
      // Same unchecked pattern as the landscape container, so the result may be null.
      Guideline middleGuideline = root.findViewById(id);

      id = R.id.recommend_view;
      AppStyleButton recommendView = root.findViewById(id);
      if (recommendView == null) {
        break missingId;
      }

      id = R.id.replay_view;
      AppCompatTextView replayView = root.findViewById(id);
      if (replayView == null) {
        break missingId;
      }

      id = R.id.share_view;
      AppCompatTextView shareView = root.findViewById(id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.story_comment_count_view;
      SkyStateButton storyCommentCountView = root.findViewById(id);
      if (storyCommentCountView == null) {
        break missingId;
      }

      id = R.id.story_comment_publish_view;
      AppStyleButton storyCommentPublishView = root.findViewById(id);
      if (storyCommentPublishView == null) {
        break missingId;
      }

      id = R.id.story_state_view;
      AppCompatTextView storyStateView = root.findViewById(id);
      if (storyStateView == null) {
        break missingId;
      }

      id = R.id.subscribe_view;
      AppStyleButton subscribeView = root.findViewById(id);
      if (subscribeView == null) {
        break missingId;
      }

      id = R.id.time_hour_view;
      SkyStateButton timeHourView = root.findViewById(id);
      if (timeHourView == null) {
        break missingId;
      }

      id = R.id.time_layout;
      LinearLayout timeLayout = root.findViewById(id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.time_minute_view;
      SkyStateButton timeMinuteView = root.findViewById(id);
      if (timeMinuteView == null) {
        break missingId;
      }

      id = R.id.time_second_view;
      SkyStateButton timeSecondView = root.findViewById(id);
      if (timeSecondView == null) {
        break missingId;
      }

      // Last required lookup; if it passes, only the optional top_guideline remains.
      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = root.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Optional view, may be absent
      id = R.id.top_guideline;
      // Even if this is null the block finishes and the binding is built.
      Guideline topGuideline = root.findViewById(id);

      // The cast comes after all required lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only when every required view was found.
      return new StoryPlayEndBinding((ConstraintLayout) root, authorListLayout, avatarListText, avatarListView, bottomGuideline, buttonBarLayout, close, commentFlipView, commentLayout, continueView, endingLandscapePanelContainer, likeCountView, likeIconView, likeLayout, middleGuideline, recommendView, replayView, shareView, storyCommentCountView, storyCommentPublishView, storyStateView, subscribeView, timeHourView, timeLayout, timeMinuteView, timeSecondView, toolbarLayout, topGuideline);
    }
    // For example, if toolbar_layout is missing, the break comes before id is set to
    // R.id.top_guideline, so the message names toolbar_layout.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
