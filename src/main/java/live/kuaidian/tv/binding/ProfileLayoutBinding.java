/*
 * Binds a profile screen under a FrameLayout root that contains two nested bindings. The header
 * view is passed to UserCardBinding.bind, and the toolbar view's three children are found inside
 * it and given to the ProfileToolbarBinding constructor. bind walks the required ids in order and
 * breaks out at the first null. Two labeled blocks keep the outer id and the toolbar child id
 * apart, so each failure is named from the right view's resources. The view_pager lookup sits
 * inside the inner block but breaks to the outer label, so a missing view_pager is reported by the
 * outer message.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;

import li.etc.skywidget.button.SkyStateImageView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.TvTextTabLayout;

public final class ProfileLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final SimpleDraweeView backgroundView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Built by handing the profile_header_layout view to UserCardBinding.bind, which runs before the
   * remaining top-level lookups.
   */
  @NonNull
  public final UserCardBinding profileHeaderLayout;

  @NonNull
  public final FrameLayout safeModeFragmentContainer;

  @NonNull
  public final TvTextTabLayout tabLayout;

  /**
   * Built inside bind from the toolbar view, cast to FrameLayout, together with its close, more
   * and profile name children.
   */
  @NonNull
  public final ProfileToolbarBinding toolbarLayout;

  @NonNull
  public final ViewPager viewPager;

  private ProfileLayoutBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull SimpleDraweeView backgroundView, @NonNull FrameLayout contentLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull UserCardBinding profileHeaderLayout,
      @NonNull FrameLayout safeModeFragmentContainer, @NonNull TvTextTabLayout tabLayout,
      @NonNull ProfileToolbarBinding toolbarLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.backgroundView = backgroundView;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.profileHeaderLayout = profileHeaderLayout;
    this.safeModeFragmentContainer = safeModeFragmentContainer;
    this.tabLayout = tabLayout;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Order matters for failure reporting: UserCardBinding.bind runs as soon as
   * profile_header_layout is found, before safe_mode_fragment_container, tab_layout,
   * toolbar_layout and view_pager are looked up.
   */
  @NonNull
  public static ProfileLayoutBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.background_view;
      SimpleDraweeView backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.content_layout;
      FrameLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.profile_header_layout;
      View profileHeaderLayout = rootView.findViewById(id);
      if (profileHeaderLayout == null) {
        break missingId;
      }
      // The nested binding is made as soon as its root is found, so whatever UserCardBinding.bind
      // does on failure happens before any later lookup here.
      UserCardBinding binding_profileHeaderLayout = UserCardBinding.bind(profileHeaderLayout);

      id = R.id.safe_mode_fragment_container;
      FrameLayout safeModeFragmentContainer = rootView.findViewById(id);
      if (safeModeFragmentContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TvTextTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Kept as View because it is the search scope for the toolbar children; it is cast to
      // FrameLayout only when its binding is built.
      View toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The toolbar's children are looked up inside the toolbar layout itself.
      int toolbarChildId;
      missingToolbarChildId: {
        toolbarChildId = R.id.close;
        SkyStateImageView closeView = toolbarLayout.findViewById(toolbarChildId);
        if (closeView == null) {
          break missingToolbarChildId;
        }

        toolbarChildId = R.id.more;
        SkyStateImageView moreView = toolbarLayout.findViewById(toolbarChildId);
        if (moreView == null) {
          break missingToolbarChildId;
        }

        toolbarChildId = R.id.profile_name_view;
        TextView profileNameView = toolbarLayout.findViewById(toolbarChildId);
        if (profileNameView == null) {
          break missingToolbarChildId;
        }

        // Throws ClassCastException here if the toolbar view is not a FrameLayout.
        ProfileToolbarBinding binding_toolbarLayout = new ProfileToolbarBinding(
            (FrameLayout) toolbarLayout, closeView, moreView, profileNameView);

        // Still a top-level lookup: it writes id and breaks to missingId, which skips the toolbar
        // error path, so a missing view_pager is named from the root's resources.
        id = R.id.view_pager;
        ViewPager viewPager = rootView.findViewById(id);
        if (viewPager == null) {
          break missingId;
        }

        // The root is cast to FrameLayout; a root of another type throws ClassCastException only
        // at this point, after every lookup.
        return new ProfileLayoutBinding((FrameLayout) rootView, appBarLayout, backgroundView,
            contentLayout, coordinatorLayout, binding_profileHeaderLayout, safeModeFragmentContainer,
            tabLayout, binding_toolbarLayout, viewPager);
      }
      // Reached only through missingToolbarChildId, where toolbarChildId holds the child id that
      // came back null.
      String missingToolbarChild = toolbarLayout.getResources().getResourceName(toolbarChildId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingToolbarChild));
    }
    // Reached by any break to missingId, including the view_pager break nested inside the toolbar
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
