/*
 * Gives typed access to the children of a tab bar whose root view is a HomeFragmentTabHost. bind
 * looks up seven ids, fails on the first absent one, and casts the root so getRoot can return the
 * tab host type directly. The constructor only stores the found views, which stay fixed for the
 * life of the binding.
 */
package live.kuaidian.tv.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.tablayout.HomeFragmentTabHost;

/**
 * Holds the views of the home tab bar (the tab_layout include of activity_home): the four
 * navigation buttons, the indicator and the notification count.
 */
public final class HomeTabLayoutBinding implements ViewBinding {
  /**
   * Typed as HomeFragmentTabHost rather than a generic layout; the cast in bind is what gives it
   * this type.
   */
  @NonNull
  private final HomeFragmentTabHost rootView;

  @NonNull
  public final AppCompatImageView discoveryButton;

  @NonNull
  public final AppCompatImageView homeButton;

  @NonNull
  public final AppCompatImageView notificationButton;

  @NonNull
  public final AppCompatImageView selfButton;

  /**
   * Held as a plain View, so bind only needs some view with this id to exist, whatever its
   * subclass.
   */
  @NonNull
  public final View indicatorView;

  /**
   * Like every other typed lookup here, findViewById's result is cast to the local's type at the
   * assignment. A view of another type under this id therefore fails with ClassCastException
   * before the null check is reached.
   */
  @NonNull
  public final ConstraintLayout navigationLayout;

  @NonNull
  public final SkyStateButton notificationCountView;

  HomeTabLayoutBinding(@NonNull HomeFragmentTabHost rootView,
      @NonNull AppCompatImageView discoveryButton, @NonNull AppCompatImageView homeButton,
      @NonNull AppCompatImageView notificationButton, @NonNull AppCompatImageView selfButton,
      @NonNull View indicatorView, @NonNull ConstraintLayout navigationLayout,
      @NonNull SkyStateButton notificationCountView) {
    this.rootView = rootView;
    this.discoveryButton = discoveryButton;
    this.homeButton = homeButton;
    this.notificationButton = notificationButton;
    this.selfButton = selfButton;
    this.indicatorView = indicatorView;
    this.navigationLayout = navigationLayout;
    this.notificationCountView = notificationCountView;
  }

  @Override
  @NonNull
  public HomeFragmentTabHost getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeTabLayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a break leaves it naming the missing view; the four buttons
    // are checked first, then the indicator, the layout and the count.
    int id;
    missingId: {
      id = R.id.home_navigation_discovery_button;
      AppCompatImageView discoveryButton = rootView.findViewById(id);
      if (discoveryButton == null) {
        break missingId;
      }

      id = R.id.home_navigation_home_button;
      AppCompatImageView homeButton = rootView.findViewById(id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.home_navigation_notification_button;
      AppCompatImageView notificationButton = rootView.findViewById(id);
      if (notificationButton == null) {
        break missingId;
      }

      id = R.id.home_navigation_self_button;
      AppCompatImageView selfButton = rootView.findViewById(id);
      if (selfButton == null) {
        break missingId;
      }

      id = R.id.indicator_view;
      View indicatorView = rootView.findViewById(id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.navigation_layout;
      ConstraintLayout navigationLayout = rootView.findViewById(id);
      if (navigationLayout == null) {
        break missingId;
      }

      id = R.id.notification_count_view;
      SkyStateButton notificationCountView = rootView.findViewById(id);
      if (notificationCountView == null) {
        break missingId;
      }

      // The root must be a HomeFragmentTabHost, or the cast throws ClassCastException.
      return new HomeTabLayoutBinding((HomeFragmentTabHost) rootView, discoveryButton, homeButton,
          notificationButton, selfButton, indicatorView, navigationLayout, notificationCountView);
    }
    // Only a break reaches this line; the message names the first id in the order above that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
