/*
 * Holds typed references to the views of a layout whose root is a FrameLayout containing a
 * toolbar, a version row and a column of SkyButton rows. The private constructor means an instance
 * can only come from the static bind method. bind searches the given root for each required child
 * in a fixed order. It either returns a binding that holds all of them or throws, naming the first
 * one it could not find. getRoot hands back the same root object that was passed to bind.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;

import live.kuaidian.tv.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout appVersionLayout;

  @NonNull
  public final SkyButton appVersionView;

  @NonNull
  public final SkyButton contactUsView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final SkyButton copyRightView;

  @NonNull
  public final SkyButton eulaView;

  @NonNull
  public final SkyButton feedbackView;

  @NonNull
  public final SkyButton personalizeView;

  @NonNull
  public final SkyButton privacyView;

  @NonNull
  public final SkyButton selfRegulationView;

  @NonNull
  public final SkyButton systemPermissionView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stores each reference without checking it, relying on bind to have already rejected every null
   * lookup.
   */
  private AboutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout appVersionLayout,
      @NonNull SkyButton appVersionView, @NonNull SkyButton contactUsView,
      @NonNull LinearLayout contentLayout, @NonNull SkyButton copyRightView,
      @NonNull SkyButton eulaView, @NonNull SkyButton feedbackView,
      @NonNull SkyButton personalizeView, @NonNull SkyButton privacyView,
      @NonNull SkyButton selfRegulationView, @NonNull SkyButton systemPermissionView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appVersionLayout = appVersionLayout;
    this.appVersionView = appVersionView;
    this.contactUsView = contactUsView;
    this.contentLayout = contentLayout;
    this.copyRightView = copyRightView;
    this.eulaView = eulaView;
    this.feedbackView = feedbackView;
    this.personalizeView = personalizeView;
    this.privacyView = privacyView;
    this.selfRegulationView = selfRegulationView;
    this.systemPermissionView = systemPermissionView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses findViewById, which searches the root and all of its descendants, once per required child
   * in field order, and stops at the first null. For example, if both privacy_view and toolbar are
   * absent, the search stops at privacy_view and the exception names only that view.
   */
  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that came
    // back null.
    int id;
    // Any null result jumps out of this block to the throw below; a successful run never reaches
    // that throw because the block ends in a return.
    missingId: {
      id = R.id.app_version_layout;
      FrameLayout appVersionLayout = rootView.findViewById(id);
      if (appVersionLayout == null) {
        break missingId;
      }

      id = R.id.app_version_view;
      SkyButton appVersionView = rootView.findViewById(id);
      if (appVersionView == null) {
        break missingId;
      }

      id = R.id.contact_us_view;
      SkyButton contactUsView = rootView.findViewById(id);
      if (contactUsView == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.copy_right_view;
      SkyButton copyRightView = rootView.findViewById(id);
      if (copyRightView == null) {
        break missingId;
      }

      id = R.id.eula_view;
      SkyButton eulaView = rootView.findViewById(id);
      if (eulaView == null) {
        break missingId;
      }

      id = R.id.feedback_view;
      SkyButton feedbackView = rootView.findViewById(id);
      if (feedbackView == null) {
        break missingId;
      }

      id = R.id.personalize_view;
      SkyButton personalizeView = rootView.findViewById(id);
      if (personalizeView == null) {
        break missingId;
      }

      id = R.id.privacy_view;
      SkyButton privacyView = rootView.findViewById(id);
      if (privacyView == null) {
        break missingId;
      }

      id = R.id.self_regulation_view;
      SkyButton selfRegulationView = rootView.findViewById(id);
      if (selfRegulationView == null) {
        break missingId;
      }

      id = R.id.system_permission_view;
      SkyButton systemPermissionView = rootView.findViewById(id);
      if (systemPermissionView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a root that is not a
      // FrameLayout fails here with ClassCastException rather than with the missing-view message.
      return new AboutBinding((FrameLayout) rootView, appVersionLayout, appVersionView,
          contactUsView, contentLayout, copyRightView, eulaView, feedbackView, personalizeView,
          privacyView, selfRegulationView, systemPermissionView, toolbar);
    }
    // Turns the numeric ID into its resource name so the message says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
