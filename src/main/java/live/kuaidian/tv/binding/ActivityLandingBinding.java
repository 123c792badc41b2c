/*
 * Inflates the landing activity layout with no parent and binds nine required children of its
 * ConstraintLayout root, among them a LandingPlayerView and several button and image controls.
 * Every child is looked up under the root in alphabetical id order. The first missing id aborts
 * with a NullPointerException naming its resource. A view of the wrong widget type instead fails
 * with a ClassCastException at its assignment. The private constructor means instances come only
 * from inflate.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.button.SkyStateImageView;
import li.etc.skywidget.corners.CornerLinearLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.playerview.LandingPlayerView;

public final class ActivityLandingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CornerLinearLayout bottomSheetLayout;

  @NonNull
  public final SkyStateImageView closeView;

  /**
   * Field names drop the _view suffix of their ids: mobileCaptcha comes from mobile_captcha_view,
   * oneClick from one_click_view, privacy from privacy_view, and qq and weixin likewise.
   */
  @NonNull
  public final SkyStateButton mobileCaptcha;

  @NonNull
  public final SkyStateButton oneClick;

  @NonNull
  public final LandingPlayerView playerView;

  @NonNull
  public final SkyButton privacy;

  @NonNull
  public final SkyStateImageView qq;

  @NonNull
  public final FrameLayout toolbarLayout;

  @NonNull
  public final SkyStateImageView weixin;

  private ActivityLandingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CornerLinearLayout bottomSheetLayout, @NonNull SkyStateImageView closeView,
      @NonNull SkyStateButton mobileCaptcha, @NonNull SkyStateButton oneClick,
      @NonNull LandingPlayerView playerView, @NonNull SkyButton privacy,
      @NonNull SkyStateImageView qq, @NonNull FrameLayout toolbarLayout,
      @NonNull SkyStateImageView weixin) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.closeView = closeView;
    this.mobileCaptcha = mobileCaptcha;
    this.oneClick = oneClick;
    this.playerView = playerView;
    this.privacy = privacy;
    this.qq = qq;
    this.toolbarLayout = toolbarLayout;
    this.weixin = weixin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLandingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns a detached root without parent layout params;
    // the caller sets it as content.
    View root = inflater.inflate(R.layout.activity_landing, null, false);
    int id;
    // id is updated before each of the nine lookups, so a break always leaves it pointing at the
    // lookup that returned null.
    missingId: {
      id = R.id.bottom_sheet_layout;
      CornerLinearLayout bottomSheetLayout = root.findViewById(R.id.bottom_sheet_layout);
      if (bottomSheetLayout == null) {
        break missingId;
      }

      id = R.id.close_view;
      SkyStateImageView closeView = root.findViewById(R.id.close_view);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.mobile_captcha_view;
      SkyStateButton mobileCaptcha = root.findViewById(R.id.mobile_captcha_view);
      if (mobileCaptcha == null) {
        break missingId;
      }

      id = R.id.one_click_view;
      SkyStateButton oneClick = root.findViewById(R.id.one_click_view);
      if (oneClick == null) {
        break missingId;
      }

      // The generic findViewById infers LandingPlayerView from the assignment. If player_view
      // belongs to another view class, this line throws ClassCastException rather than yielding
      // null.
      id = R.id.player_view;
      LandingPlayerView playerView = root.findViewById(R.id.player_view);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.privacy_view;
      SkyButton privacy = root.findViewById(R.id.privacy_view);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.qq_view;
      SkyStateImageView qq = root.findViewById(R.id.qq_view);
      if (qq == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = root.findViewById(R.id.toolbar_layout);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.weixin_view;
      SkyStateImageView weixin = root.findViewById(R.id.weixin_view);
      if (weixin == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The root must be a ConstraintLayout for the
      // cast.
      return new ActivityLandingBinding((ConstraintLayout) root, bottomSheetLayout, closeView,
          mobileCaptcha, oneClick, playerView, privacy, qq, toolbarLayout, weixin);
    }
    // Resolves the failing id to its resource name so the exception shows which view the layout
    // lacks.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
