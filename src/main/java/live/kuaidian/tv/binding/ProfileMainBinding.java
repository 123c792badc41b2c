package live.kuaidian.tv.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;

import li.etc.skywidget.button.SkyStateImageView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.TvTextTabLayout;

/**
 * Binds a ConstraintLayout root that holds an app bar, a coordinator layout, a cover image, guide
 * views with a ViewStub, a safe-mode container, a tab layout and a view pager. It also holds two
 * nested bindings for included layouts. bind finds the plain views on the root directly. It
 * delegates the header to UserCardBinding.bind and assembles the toolbar binding itself from four
 * children found inside the toolbar view. Failures are reported in two scopes: a missing top-level
 * view is named through the root's resources, and a missing toolbar child through the toolbar's.
 * Only a fully resolved set of views produces a binding.
 */
public final class ProfileMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final SimpleDraweeView coverView;

  @NonNull
  public final View guideMaskView;

  @NonNull
  public final View guideTargetView;

  @NonNull
  public final ViewStub guideViewStub;

  /**
   * Nested binding for the header, produced by UserCardBinding.bind on the view with ID
   * profile_header_layout.
   */
  @NonNull
  public final UserCardBinding profileHeader;

  @NonNull
  public final FrameLayout safeModeContainer;

  @NonNull
  public final TvTextTabLayout tabLayout;

  /**
   * Nested binding built inside bind from four children of the view with ID toolbar_layout.
   */
  @NonNull
  public final ProfileToolbarBinding toolbarLayout;

  @NonNull
  public final ViewPager viewPager;

  private ProfileMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull SimpleDraweeView coverView, @NonNull View guideMaskView,
      @NonNull View guideTargetView, @NonNull ViewStub guideViewStub,
      @NonNull UserCardBinding profileHeader, @NonNull FrameLayout safeModeContainer,
      @NonNull TvTextTabLayout tabLayout, @NonNull ProfileToolbarBinding toolbarLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.coverView = coverView;
    this.guideMaskView = guideMaskView;
    this.guideTargetView = guideTargetView;
    this.guideViewStub = guideViewStub;
    this.profileHeader = profileHeader;
    this.safeModeContainer = safeModeContainer;
    this.tabLayout = tabLayout;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Order matters for error reporting: top-level views are checked first in sequence, then the
   * header is bound, then the toolbar's children, and the view pager last. The first failure in
   * that order is the only one reported.
   */
  @NonNull
  public static ProfileMainBinding bind(@NonNull View rootView) {
    // ID of the current top-level lookup, used by the outer throw.
    int id;
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.cover_view;
      SimpleDraweeView coverView = rootView.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.guide_mask_view;
      View guideMaskView = rootView.findViewById(id);
      if (guideMaskView == null) {
        break missingId;
      }

      id = R.id.guide_target_view;
      View guideTargetView = rootView.findViewById(id);
      if (guideTargetView == null) {
        break missingId;
      }

      id = R.id.guide_viewstub;
      ViewStub guideViewStub = rootView.findViewById(id);
      if (guideViewStub == null) {
        break missingId;
      }

      id = R.id.profile_header_layout;
      View profileHeader = rootView.findViewById(id);
      if (profileHeader == null) {
        break missingId;
      }
      // Runs as soon as the header view is found and before the remaining lookups; anything it
      // throws leaves this method unchanged.
      UserCardBinding binding_profileHeader = UserCardBinding.bind(profileHeader);

      id = R.id.safe_mode_fragment_container;
      FrameLayout safeModeContainer = rootView.findViewById(id);
      if (safeModeContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TvTextTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Kept as a plain View because it serves only as the parent to search for the toolbar
      // children and as the root of their binding.
      View toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The included toolbar layout is bound in place; its missing children are reported by their own ID.
      int toolbarId;
      toolbarMissingId: {
        // Searches only inside toolbarLayout, so a view with one of these IDs elsewhere under the
        // root does not count.
        toolbarId = R.id.boost_battery_view;
        SkyStateImageView boostBatteryView = toolbarLayout.findViewById(toolbarId);
        if (boostBatteryView == null) {
          break toolbarMissingId;
        }

        toolbarId = R.id.profile_edit;
        SkyStateImageView profileEdit = toolbarLayout.findViewById(toolbarId);
        if (profileEdit == null) {
          break toolbarMissingId;
        }

        toolbarId = R.id.profile_name_view;
        TextView profileNameView = toolbarLayout.findViewById(toolbarId);
        if (profileNameView == null) {
          break toolbarMissingId;
        }

        toolbarId = R.id.setting;
        SkyStateImageView setting = toolbarLayout.findViewById(toolbarId);
        if (setting == null) {
          break toolbarMissingId;
        }

        // The toolbar view is cast to FrameLayout here; a container of another type throws
        // ClassCastException once all four children are found.
        ProfileToolbarBinding binding_toolbarLayout = new ProfileToolbarBinding(
            (FrameLayout) toolbarLayout, boostBatteryView, profileEdit, profileNameView, setting);

        // Although this lookup sits inside the toolbar block, it breaks the outer label, so a
        // missing view pager is reported through id by the root's resources.
        id = R.id.view_pager;
        ViewPager viewPager = rootView.findViewById(id);
        if (viewPager == null) {
          break missingId;
        }

        // Reached only when every top-level view, the header binding and all toolbar children are
        // present.
        return new ProfileMainBinding((ConstraintLayout) rootView, appBarLayout, coordinatorLayout,
            coverView, guideMaskView, guideTargetView, guideViewStub, binding_profileHeader,
            safeModeContainer, tabLayout, binding_toolbarLayout, viewPager);
      }
      // Reached only when a toolbar child is missing; toolbarId names it.
      String missingToolbarId = toolbarLayout.getResources().getResourceName(toolbarId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingToolbarId));
    }
    // Reached when a top-level view, including the view pager, comes back null; id names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
