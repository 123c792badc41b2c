/*
 * Binds the role-detail screen, a ConstraintLayout root holding an app bar, coordinator, tab strip
 * and pager, to typed views. It also builds two nested bindings for included layouts:
 * RoleDetailHeaderBinding from the header_layout subtree and RoleToolbarBinding from the toolbar
 * subtree. inflate walks the top-level ids in a fixed order. At each include it first checks that
 * the include root exists, then searches only inside it and builds the nested binding before
 * moving to the next top-level id. Any missing view, top-level or nested, ends in a
 * NullPointerException naming the first id not found.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;
import live.kuaidian.tv.view.followrole.FollowRoleButton;
import live.kuaidian.tv.view.tablayout.TvTextTabLayout;

public final class ActivityRoleDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final SimpleDraweeView backgroundView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EmptyView2 emptyView;

  /**
   * Wraps the views of the included header; its root is the same view that was found under
   * header_layout.
   */
  @NonNull
  public final RoleDetailHeaderBinding header;

  @NonNull
  public final AppCompatImageView newDiscussionView;

  @NonNull
  public final TvTextTabLayout tabLayout;

  /**
   * Holds the included toolbar's close view, follow button and title, rather than a single Toolbar
   * widget.
   */
  @NonNull
  public final RoleToolbarBinding toolbar;

  @NonNull
  public final ViewPager viewPager;

  private ActivityRoleDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull SimpleDraweeView backgroundView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull EmptyView2 emptyView,
      @NonNull RoleDetailHeaderBinding header, @NonNull AppCompatImageView newDiscussionView,
      @NonNull TvTextTabLayout tabLayout, @NonNull RoleToolbarBinding toolbar,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.backgroundView = backgroundView;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.header = header;
    this.newDiscussionView = newDiscussionView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached, and placing it on screen is left to the caller.
    View rootView = inflater.inflate(R.layout.activity_role_detail, null, false);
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

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      // A missing header_layout is reported through the outer missingId block, while a missing
      // child of it is reported by the inner throw below.
      id = R.id.header_layout;
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }
      // Missing children of the included header are reported against the header's resources.
      RoleDetailHeaderBinding header;
      int headerId;
      // The outer label only lets a successful header build jump past the inner throw, and the
      // inner label collects every failed child lookup. The compiler accepts header as assigned
      // afterwards because break headerBound is the only way out of this block other than
      // throwing.
      headerBound: {
        missingHeaderId: {
          headerId = R.id.avatar_view;
          // Searching headerLayout rather than rootView limits the lookup to the header subtree,
          // so an id reused elsewhere in the screen cannot be picked up instead.
          SimpleDraweeView avatarView = headerLayout.findViewById(headerId);
          if (avatarView == null) {
            break missingHeaderId;
          }

          headerId = R.id.barrier;
          Barrier barrier = headerLayout.findViewById(headerId);
          if (barrier == null) {
            break missingHeaderId;
          }

          headerId = R.id.desc_view;
          TextView descView = headerLayout.findViewById(headerId);
          if (descView == null) {
            break missingHeaderId;
          }

          headerId = R.id.electric_view;
          SimpleDraweeView electricView = headerLayout.findViewById(headerId);
          if (electricView == null) {
            break missingHeaderId;
          }

          headerId = R.id.expand_view;
          TextView expandView = headerLayout.findViewById(headerId);
          if (expandView == null) {
            break missingHeaderId;
          }

          headerId = R.id.follower_count_view;
          AppCompatTextView followerCountView = headerLayout.findViewById(headerId);
          if (followerCountView == null) {
            break missingHeaderId;
          }

          headerId = R.id.month_electric_count_view;
          AppCompatTextView monthElectricCountView = headerLayout.findViewById(headerId);
          if (monthElectricCountView == null) {
            break missingHeaderId;
          }

          headerId = R.id.name_view;
          TextView nameView = headerLayout.findViewById(headerId);
          if (nameView == null) {
            break missingHeaderId;
          }

          headerId = R.id.role_month_leader_board;
          SkyStateButton roleMonthLeaderBoard = headerLayout.findViewById(headerId);
          if (roleMonthLeaderBoard == null) {
            break missingHeaderId;
          }

          headerId = R.id.role_total_leader_board;
          SkyStateButton roleTotalLeaderBoard = headerLayout.findViewById(headerId);
          if (roleTotalLeaderBoard == null) {
            break missingHeaderId;
          }

          headerId = R.id.tag_view;
          SkyStateButton tagView = headerLayout.findViewById(headerId);
          if (tagView == null) {
            break missingHeaderId;
          }

          headerId = R.id.total_electric_count_view;
          AppCompatTextView totalElectricCountView = headerLayout.findViewById(headerId);
          if (totalElectricCountView == null) {
            break missingHeaderId;
          }

          // The cast requires the header layout's root element to be a ConstraintLayout; any other
          // root type throws ClassCastException.
          header = new RoleDetailHeaderBinding((ConstraintLayout) headerLayout, avatarView,
              barrier, descView, electricView, expandView, followerCountView,
              monthElectricCountView, nameView, roleMonthLeaderBoard, roleTotalLeaderBoard,
              tagView, totalElectricCountView);
          break headerBound;
        }
        String missingHeaderId = headerLayout.getResources().getResourceName(headerId);
        // This throw leaves the whole method directly, so the outer missingId handler never sees
        // header failures.
        throw new NullPointerException("Missing required view with ID: ".concat(missingHeaderId));
      }

      id = R.id.new_discussion_view;
      AppCompatImageView newDiscussionView = rootView.findViewById(id);
      if (newDiscussionView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TvTextTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View because it is only the root of the included toolbar layout; the typed
      // toolbar field gets the nested binding built from it.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Missing children of the included toolbar are reported against the toolbar's resources.
      RoleToolbarBinding binding_toolbar;
      int toolbarId;
      toolbarBound: {
        missingToolbarId: {
          toolbarId = R.id.close_view;
          AppCompatImageView closeView = toolbar.findViewById(toolbarId);
          if (closeView == null) {
            break missingToolbarId;
          }

          toolbarId = R.id.follow_button;
          FollowRoleButton followButton = toolbar.findViewById(toolbarId);
          if (followButton == null) {
            break missingToolbarId;
          }

          // toolbar_title is searched only inside the included toolbar subtree, so another view
          // carrying that id elsewhere in the screen does not interfere.
          toolbarId = R.id.toolbar_title;
          TextView toolbarTitle = toolbar.findViewById(toolbarId);
          if (toolbarTitle == null) {
            break missingToolbarId;
          }

          // Both include roots are cast to ConstraintLayout, so each included layout needs that
          // root type.
          binding_toolbar = new RoleToolbarBinding((ConstraintLayout) toolbar, closeView,
              followButton, toolbarTitle);
          break toolbarBound;
        }
        String missingToolbarId = toolbar.getResources().getResourceName(toolbarId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingToolbarId));
      }

      // The pager is checked last, after both nested bindings are complete, so a missing pager is
      // reported only once the header and toolbar have passed.
      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // binding_toolbar, not the raw toolbar View, goes into the toolbar field.
      return new ActivityRoleDetailBinding((ConstraintLayout) rootView, appBarLayout,
          backgroundView, coordinatorLayout, emptyView, header, newDiscussionView, tabLayout,
          binding_toolbar, viewPager);
    }
    // id still holds the top-level id whose lookup failed; nested failures have already thrown and
    // never reach here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
