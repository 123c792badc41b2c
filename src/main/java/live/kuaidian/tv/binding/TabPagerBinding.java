/*
 * Binds a FrameLayout root holding a NotifyTabLayout and a ViewPager. bind finds the two by id and
 * throws NullPointerException naming the first missing id, and the root itself fills the container
 * field.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.NotifyTabLayout;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root itself, not a child found by id, so this field and getRoot return the same object.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final NotifyTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private TabPagerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull NotifyTabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.container = container;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before id is set or the tab layout is searched.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.tab_layout;
      // The assignment casts to NotifyTabLayout, so a view with this id but another type throws
      // ClassCastException.
      NotifyTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as the container, and both arguments
      // are the same FrameLayout.
      return new TabPagerBinding((FrameLayout) rootView, container, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
