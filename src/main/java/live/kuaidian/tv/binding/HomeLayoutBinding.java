/*
 * Holds typed references to a home screen's views under a FrameLayout root. bind searches the tree
 * for six required ids and throws NullPointerException with the resource name of the first one
 * missing; otherwise it builds the holder, whose fields never hold null. The two toolbar
 * background entries are typed as plain View, so only View methods are available on them without a
 * cast.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.HomeTabLayout;

public final class HomeLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain View, so a view of any class with this id passes the lookup.
   */
  @NonNull
  public final View bannerToolbarBackgroundView;

  @NonNull
  public final AppCompatImageView searchView;

  @NonNull
  public final HomeTabLayout tabLayout;

  @NonNull
  public final View toolbarBackgroundView;

  @NonNull
  public final FrameLayout toolbarLayout;

  @NonNull
  public final ViewPager viewPager;

  private HomeLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull View bannerToolbarBackgroundView, @NonNull AppCompatImageView searchView,
      @NonNull HomeTabLayout tabLayout, @NonNull View toolbarBackgroundView,
      @NonNull FrameLayout toolbarLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bannerToolbarBackgroundView = bannerToolbarBackgroundView;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
    this.toolbarBackgroundView = toolbarBackgroundView;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Checks run top to bottom. If a tree lacks both tab_layout and view_pager, id equals
   * R.id.tab_layout when the block breaks, so only tab_layout is named.
   */
  @NonNull
  public static HomeLayoutBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.banner_toolbar_background_view;
      View bannerToolbarBackgroundView = rootView.findViewById(id);
      if (bannerToolbarBackgroundView == null) {
        break missingId;
      }

      id = R.id.search_view;
      AppCompatImageView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // The assignment casts to HomeTabLayout, so a view with this id but another type throws
      // ClassCastException rather than reaching the null check.
      HomeTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_background_view;
      View toolbarBackgroundView = rootView.findViewById(id);
      if (toolbarBackgroundView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException, even though all
      // six lookups succeeded.
      return new HomeLayoutBinding((FrameLayout) rootView, bannerToolbarBackgroundView, searchView,
          tabLayout, toolbarBackgroundView, toolbarLayout, viewPager);
    }
    // The message is the fixed prefix joined to the full resource name of the id whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
