/*
 * Inflates the home activity layout with no parent and binds two root-level FrameLayout containers
 * plus an included tab bar, whose seven children go into a HomeTabLayoutBinding built here. The
 * two containers and the tab bar view are looked up under the root first, then each tab child is
 * looked up under the tab bar view only. The first missing view ends inflation with a
 * NullPointerException that names its resource. Two nested labeled blocks keep separate error
 * paths for root-level and tab-level ids, and each resolves the name through the view it searched.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.HomeFragmentTabHost;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout homeGreenModeContainer;

  /**
   * Built in the same inflate call, so its views are always children of this root's tab bar.
   */
  @NonNull
  public final HomeTabLayoutBinding tabLayout;

  private ActivityHomeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout homeGreenModeContainer,
      @NonNull HomeTabLayoutBinding tabLayout) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.homeGreenModeContainer = homeGreenModeContainer;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_home, null, false);
    int id;
    // id is set before each root-level lookup, so whichever break fires leaves it naming the exact
    // view that was missing.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout container = root.findViewById(R.id.fragment_container);
      if (container == null) {
        break missingId;
      }

      id = R.id.home_green_mode_fragment_container;
      FrameLayout homeGreenModeContainer = root.findViewById(R.id.home_green_mode_fragment_container);
      if (homeGreenModeContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      View _tabLayout = root.findViewById(R.id.tab_layout);
      if (_tabLayout == null) {
        break missingId;
      }

      // Views of the included tab layout are looked up inside it
      int tabId;
      // A break out of missingTabId lands on the tab-level throw below, not the outer one, and
      // tabId then holds the failing child's id.
      missingTabId: {
        // Searching _tabLayout rather than root limits matches to the tab bar's subtree, so a view
        // elsewhere in the activity with the same id cannot be picked up.
        tabId = R.id.home_navigation_discovery_button;
        AppCompatImageView discoveryButton = _tabLayout.findViewById(R.id.home_navigation_discovery_button);
        if (discoveryButton == null) {
          break missingTabId;
        }

        tabId = R.id.home_navigation_home_button;
        AppCompatImageView homeButton = _tabLayout.findViewById(R.id.home_navigation_home_button);
        if (homeButton == null) {
          break missingTabId;
        }

        tabId = R.id.home_navigation_notification_button;
        AppCompatImageView notificationButton = _tabLayout.findViewById(R.id.home_navigation_notification_button);
        if (notificationButton == null) {
          break missingTabId;
        }

        tabId = R.id.home_navigation_self_button;
        AppCompatImageView selfButton = _tabLayout.findViewById(R.id.home_navigation_self_button);
        if (selfButton == null) {
          break missingTabId;
        }

        tabId = R.id.indicator_view;
        View indicatorView = _tabLayout.findViewById(R.id.indicator_view);
        if (indicatorView == null) {
          break missingTabId;
        }

        tabId = R.id.navigation_layout;
        ConstraintLayout navigationLayout = _tabLayout.findViewById(R.id.navigation_layout);
        if (navigationLayout == null) {
          break missingTabId;
        }

        tabId = R.id.notification_count_view;
        SkyStateButton notificationCountView = _tabLayout.findViewById(R.id.notification_count_view);
        if (notificationCountView == null) {
          break missingTabId;
        }

        // The tab bar view must be a HomeFragmentTabHost, or this cast throws ClassCastException
        // before any binding is returned.
        HomeTabLayoutBinding binding_tabLayout = new HomeTabLayoutBinding((HomeFragmentTabHost) _tabLayout,
            discoveryButton, homeButton, notificationButton, selfButton, indicatorView, navigationLayout,
            notificationCountView);
        // The layout root must be a FrameLayout for this cast to succeed.
        return new ActivityHomeBinding((FrameLayout) root, container, homeGreenModeContainer,
            binding_tabLayout);
      }
      // Reached only when a tab child is missing. The name is resolved through the tab bar view's
      // resources, so a missing notification_count_view puts its full resource name in the
      // message.
      String missingTabIdName = _tabLayout.getResources().getResourceName(tabId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingTabIdName));
    }
    // Reached when fragment_container, home_green_mode_fragment_container or tab_layout itself is
    // absent.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
