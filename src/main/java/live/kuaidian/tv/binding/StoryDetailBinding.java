/*
 * Binds a FrameLayout screen whose hierarchy holds a background image, a CoordinatorLayout, two
 * CornerFrameLayouts, a ViewPager, an EmptyView2 and an included header layout. bind resolves the
 * top-level views by id from the root. For the header it first finds the header's root, then
 * searches nine views inside that subtree only and builds a StoryDetailHeaderBinding from them.
 * The lookups nest in two labeled blocks: a missing header child is reported through the header
 * view's resources, and any other missing view through the root's. The binding is returned only
 * when the header and the sheet and pager views after it are all found.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.corners.CornerFrameLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

public final class StoryDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView backgroundView;

  @NonNull
  public final CornerFrameLayout childFragmentContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EmptyView2 emptyView;

  /**
   * Built in bind by calling the header binding's constructor with views found under
   * header_layout, not by calling a bind method on that class.
   */
  @NonNull
  public final StoryDetailHeaderBinding headerBinding;

  @NonNull
  public final CornerFrameLayout sheetLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * childFragmentContainer and sheetLayout share the CornerFrameLayout type, so the argument order
   * in bind must match; a swap compiles but crosses them.
   */
  private StoryDetailBinding(@NonNull FrameLayout rootView,
      @NonNull SimpleDraweeView backgroundView,
      @NonNull CornerFrameLayout childFragmentContainer,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull EmptyView2 emptyView,
      @NonNull StoryDetailHeaderBinding headerBinding,
      @NonNull CornerFrameLayout sheetLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.childFragmentContainer = childFragmentContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.headerBinding = headerBinding;
    this.sheetLayout = sheetLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoryDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Top-level lookups run from the root in alphabetical order of id, up to header_layout;
      // sheet_layout and view_pager come only after the header is complete.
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

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header_layout;
      // The view found here becomes the header binding's root; it is later cast to
      // ConstraintLayout, so the include must be rooted in that type.
      View headerBinding = rootView.findViewById(id);
      if (headerBinding == null) {
        break missingId;
      }

      // Views of the included header are looked up and reported on the header itself.
      int headerId;
      // Because the search is limited to the header's subtree, a close_view elsewhere under the
      // root is never picked up here.
      missingHeaderId: {
        headerId = R.id.author_view;
        TextView authorView = headerBinding.findViewById(headerId);
        if (authorView == null) {
          break missingHeaderId;
        }

        headerId = R.id.close_view;
        ImageView closeView = headerBinding.findViewById(headerId);
        if (closeView == null) {
          break missingHeaderId;
        }

        headerId = R.id.cover_view;
        SimpleDraweeView coverView = headerBinding.findViewById(headerId);
        if (coverView == null) {
          break missingHeaderId;
        }

        // A Barrier is a ConstraintLayout helper view; it is found by id and is as required as the
        // visible header views.
        headerId = R.id.info_barrier;
        Barrier infoBarrier = headerBinding.findViewById(headerId);
        if (infoBarrier == null) {
          break missingHeaderId;
        }

        headerId = R.id.like_count_view;
        SkyButton likeCountView = headerBinding.findViewById(headerId);
        if (likeCountView == null) {
          break missingHeaderId;
        }

        headerId = R.id.name_view;
        TextView nameView = headerBinding.findViewById(headerId);
        if (nameView == null) {
          break missingHeaderId;
        }

        headerId = R.id.play_count_view;
        SkyButton playCountView = headerBinding.findViewById(headerId);
        if (playCountView == null) {
          break missingHeaderId;
        }

        headerId = R.id.play_story_view;
        SkyStateButton playStoryView = headerBinding.findViewById(headerId);
        if (playStoryView == null) {
          break missingHeaderId;
        }

        headerId = R.id.toolbar_title;
        TextView toolbarTitle = headerBinding.findViewById(headerId);
        if (toolbarTitle == null) {
          break missingHeaderId;
        }

        // The header binding is built before sheet_layout and view_pager are checked, so an absent
        // header child is reported first even when those later views are absent too.
        StoryDetailHeaderBinding binding_headerBinding = new StoryDetailHeaderBinding(
            (ConstraintLayout) headerBinding, authorView, closeView, coverView, infoBarrier,
            likeCountView, nameView, playCountView, playStoryView, toolbarTitle);

        // These breaks target the outer label, which skips the inner block's throw, so an absent
        // sheet_layout or view_pager is reported with the root's resources and its id held in id.
        id = R.id.sheet_layout;
        CornerFrameLayout sheetLayout = rootView.findViewById(id);
        if (sheetLayout == null) {
          break missingId;
        }

        id = R.id.view_pager;
        ViewPager viewPager = rootView.findViewById(id);
        if (viewPager == null) {
          break missingId;
        }

        // The root is cast last, after the header and every other lookup succeeded, so it must be
        // a FrameLayout or a subclass of it.
        return new StoryDetailBinding((FrameLayout) rootView, backgroundView, childFragmentContainer,
            coordinatorLayout, emptyView, binding_headerBinding, sheetLayout, viewPager);
      }
      // Reached only through the inner breaks; headerId holds the first absent header child, for
      // example like_count_view when the author, close, cover and barrier views exist but the like
      // counter does not.
      String missingHeaderId = headerBinding.getResources().getResourceName(headerId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingHeaderId));
    }
    // Reached through the outer breaks: an absent top-level view before the header, including
    // header_layout itself, or an absent sheet_layout or view_pager after the header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
