/*
 * Binds a discussion page rooted in a FrameLayout to its children: a background image, coordinator
 * and sheet containers, a tab strip with a pager, an empty view, a new-discussion button and an
 * included header. bind looks up each child in a fixed order and stops at the first one missing,
 * throwing a NullPointerException with its resource name. The header's twelve children are found
 * under the header include root and collected into a CollectionDetailHeaderBinding, stored as
 * discussHeaderBinding. Callers read all views through the public final fields once bind has
 * returned.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardFrameLayout;
import li.etc.skywidget.corners.CornerFrameLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;
import live.kuaidian.tv.view.tablayout.TvTextTabLayout;

public final class DiscussPageBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final SimpleDraweeView backgroundView;

  public final CornerFrameLayout childFragmentContainer;

  public final CoordinatorLayout coordinatorLayout;

  public final CardFrameLayout discussIndicatorView;

  public final LinearLayout discussTabLayout;

  public final CardFrameLayout discussTabView;

  public final EmptyView2 emptyView;

  /**
   * Built from the view with ID header_layout rather than from an ID matching this field's name.
   */
  public final CollectionDetailHeaderBinding discussHeaderBinding;

  public final AppCompatImageView newDiscussionView;

  public final CornerFrameLayout sheetLayout;

  public final TvTextTabLayout tabLayout;

  public final ViewPager viewPager;

  private DiscussPageBinding(FrameLayout rootView, SimpleDraweeView backgroundView,
      CornerFrameLayout childFragmentContainer, CoordinatorLayout coordinatorLayout,
      CardFrameLayout discussIndicatorView, LinearLayout discussTabLayout,
      CardFrameLayout discussTabView, EmptyView2 emptyView,
      CollectionDetailHeaderBinding discussHeaderBinding, AppCompatImageView newDiscussionView,
      CornerFrameLayout sheetLayout, TvTextTabLayout tabLayout, ViewPager viewPager) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.childFragmentContainer = childFragmentContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.discussIndicatorView = discussIndicatorView;
    this.discussTabLayout = discussTabLayout;
    this.discussTabView = discussTabView;
    this.emptyView = emptyView;
    this.discussHeaderBinding = discussHeaderBinding;
    this.newDiscussionView = newDiscussionView;
    this.sheetLayout = sheetLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static DiscussPageBinding bind(View rootView) {
    int id;
    // Top-level lookups record their ID in id first, so a break reports which child was missing.
    // If discuss_tab_view is absent, the five lookups before it succeeded and the error names
    // discuss_tab_view.
    missingId: {
      id = R.id.background_view;
      SimpleDraweeView backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.child_fragment_container;
      CornerFrameLayout childFragmentContainer = rootView.findViewById(id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.discuss_indicator_view;
      CardFrameLayout discussIndicatorView = rootView.findViewById(id);
      if (discussIndicatorView == null) {
        break missingId;
      }

      id = R.id.discuss_tab_layout;
      LinearLayout discussTabLayout = rootView.findViewById(id);
      if (discussTabLayout == null) {
        break missingId;
      }

      id = R.id.discuss_tab_view;
      CardFrameLayout discussTabView = rootView.findViewById(id);
      if (discussTabView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header_layout;
      // The header root is found from rootView, and its own children are then searched only
      // beneath it, so IDs such as close_view resolve within the header.
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      // Header views are looked up inside the included header layout.
      CollectionDetailHeaderBinding _discussHeaderBinding = null;
      // headerId keeps the inner ID most recently tried, so an incomplete header reports, for
      // example, subscribe_view rather than header_layout.
      int headerId;
      // A break here skips the constructor and leaves _discussHeaderBinding null; the check after
      // this block turns that into an exception.
      missingHeaderId: {
        headerId = R.id.author_view;
        TextView authorView = headerLayout.findViewById(headerId);
        if (authorView == null) {
          break missingHeaderId;
        }

        headerId = R.id.close_view;
        ImageView closeView = headerLayout.findViewById(headerId);
        if (closeView == null) {
          break missingHeaderId;
        }

        headerId = R.id.cover_view;
        SimpleDraweeView coverView = headerLayout.findViewById(headerId);
        if (coverView == null) {
          break missingHeaderId;
        }

        headerId = R.id.info_barrier;
        // The Barrier is required like the other children, and a missing one fails the header
        // lookup too.
        Barrier infoBarrier = headerLayout.findViewById(headerId);
        if (infoBarrier == null) {
          break missingHeaderId;
        }

        headerId = R.id.like_count_view;
        SkyButton likeCountView = headerLayout.findViewById(headerId);
        if (likeCountView == null) {
          break missingHeaderId;
        }

        headerId = R.id.name_view;
        TextView nameView = headerLayout.findViewById(headerId);
        if (nameView == null) {
          break missingHeaderId;
        }

        headerId = R.id.play_count_view;
        SkyButton playCountView = headerLayout.findViewById(headerId);
        if (playCountView == null) {
          break missingHeaderId;
        }

        headerId = R.id.play_story_view;
        SkyStateButton playStoryView = headerLayout.findViewById(headerId);
        if (playStoryView == null) {
          break missingHeaderId;
        }

        headerId = R.id.share_id_view;
        SkyButton shareIdView = headerLayout.findViewById(headerId);
        if (shareIdView == null) {
          break missingHeaderId;
        }

        headerId = R.id.share_view;
        ImageView shareView = headerLayout.findViewById(headerId);
        if (shareView == null) {
          break missingHeaderId;
        }

        headerId = R.id.subscribe_view;
        SkyStateButton subscribeView = headerLayout.findViewById(headerId);
        if (subscribeView == null) {
          break missingHeaderId;
        }

        headerId = R.id.toolbar_title;
        TextView toolbarTitle = headerLayout.findViewById(headerId);
        if (toolbarTitle == null) {
          break missingHeaderId;
        }

        // The header include root must be a ConstraintLayout for this cast to succeed.
        _discussHeaderBinding = new CollectionDetailHeaderBinding((ConstraintLayout) headerLayout,
            authorView, closeView, coverView, infoBarrier, likeCountView, nameView, playCountView,
            playStoryView, shareIdView, shareView, subscribeView, toolbarTitle);
      }
      if (_discussHeaderBinding == null) {
        // The name comes from headerId, not from id, which still holds header_layout at this
        // point.
        String missingHeaderName = headerLayout.getResources().getResourceName(headerId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingHeaderName));
      }

      // Lookups resume at the top level after the header. A failure from here on throws and
      // discards the header binding already built.
      id = R.id.new_discussion_view;
      AppCompatImageView newDiscussionView = rootView.findViewById(id);
      if (newDiscussionView == null) {
        break missingId;
      }

      id = R.id.sheet_layout;
      CornerFrameLayout sheetLayout = rootView.findViewById(id);
      if (sheetLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TvTextTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when every top-level child and every header child was found; the root cast
      // requires a FrameLayout.
      return new DiscussPageBinding((FrameLayout) rootView, backgroundView, childFragmentContainer, coordinatorLayout, discussIndicatorView, discussTabLayout, discussTabView, emptyView, _discussHeaderBinding, newDiscussionView, sheetLayout, tabLayout, viewPager);
    }
    // Only top-level misses arrive here, since a header miss has already thrown through its own
    // check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
