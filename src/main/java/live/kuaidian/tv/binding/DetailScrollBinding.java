/*
 * Binds a scrolling detail layout rooted in a NestedScrollView to five sub-bindings: chapters,
 * introduction, roles, staff and tags. bind finds each include root by ID in that order. The
 * chapter and introduction roots go to SeriesBinding2.bind and ExpandableTextBinding.bind. The
 * role, staff and tag bindings are built here from lookups inside their own roots. A missing view
 * throws a NullPointerException naming the missing ID's resource, so a binding is returned only
 * when every part was found.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;

import live.kuaidian.tv.R;

public final class DetailScrollBinding implements ViewBinding {
  private final NestedScrollView rootView;

  public final SeriesBinding2 chapterBinding;

  public final ExpandableTextBinding introductionBinding;

  public final RecyclerListBinding roleBinding;

  public final ButtonRecyclerBinding staffBinding;

  public final RecyclerViewBinding tagBinding;

  private DetailScrollBinding(NestedScrollView rootView, SeriesBinding2 chapterBinding,
      ExpandableTextBinding introductionBinding, RecyclerListBinding roleBinding,
      ButtonRecyclerBinding staffBinding, RecyclerViewBinding tagBinding) {
    this.rootView = rootView;
    this.chapterBinding = chapterBinding;
    this.introductionBinding = introductionBinding;
    this.roleBinding = roleBinding;
    this.staffBinding = staffBinding;
    this.tagBinding = tagBinding;
  }

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  public static DetailScrollBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.chapter_layout;
      View chapterLayout = rootView.findViewById(id);
      if (chapterLayout == null) {
        break missingId;
      }
      SeriesBinding2 _chapterBinding = SeriesBinding2.bind(chapterLayout);

      id = R.id.introduction_layout;
      View introductionLayout = rootView.findViewById(id);
      if (introductionLayout == null) {
        break missingId;
      }
      ExpandableTextBinding _introductionBinding = ExpandableTextBinding.bind(introductionLayout);

      id = R.id.role_layout;
      View roleLayout = rootView.findViewById(id);
      if (roleLayout == null) {
        break missingId;
      }
      // Both the role and staff includes contain a recycler_view child, so each is searched from
      // its own include root to get the right one. This check throws at once with the inner name
      // instead of breaking to the shared error path.
      RecyclerView roleRecyclerView = roleLayout.findViewById(R.id.recycler_view);
      if (roleRecyclerView == null) {
        String missingRoleName = roleLayout.getResources().getResourceName(R.id.recycler_view);
        throw new NullPointerException("Missing required view with ID: ".concat(missingRoleName));
      }
      // The role include root must be a LinearLayout for this cast.
      RecyclerListBinding _roleBinding = new RecyclerListBinding((LinearLayout) roleLayout,
          roleRecyclerView);

      id = R.id.staff_layout;
      View staffLayout = rootView.findViewById(id);
      if (staffLayout == null) {
        break missingId;
      }

      // Staff views are looked up inside the included staff layout.
      ButtonRecyclerBinding _staffBinding = null;
      // staffId tracks the inner ID under the staff root, so a missing count_view or recycler_view
      // is reported by its own name rather than as staff_layout.
      int staffId;
      missingStaffId: {
        staffId = R.id.count_view;
        SkyButton staffCountView = staffLayout.findViewById(staffId);
        if (staffCountView == null) {
          break missingStaffId;
        }

        staffId = R.id.recycler_view;
        RecyclerView staffRecyclerView = staffLayout.findViewById(staffId);
        if (staffRecyclerView == null) {
          break missingStaffId;
        }

        // The staff include root must be a FrameLayout for this cast.
        _staffBinding = new ButtonRecyclerBinding((FrameLayout) staffLayout, staffCountView,
            staffRecyclerView);
      }
      if (_staffBinding == null) {
        String missingStaffName = staffLayout.getResources().getResourceName(staffId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingStaffName));
      }

      id = R.id.tag_layout;
      View tagLayout = rootView.findViewById(id);
      if (tagLayout == null) {
        break missingId;
      }
      if (tagLayout == null) {
        throw new NullPointerException("rootView");
      }
      // The tag include is itself the RecyclerView, so it is cast and wrapped directly with no
      // lookup beneath it.
      RecyclerViewBinding _tagBinding = new RecyclerViewBinding((RecyclerView) tagLayout);

      // rootView must be a NestedScrollView, or this cast throws ClassCastException.
      return new DetailScrollBinding((NestedScrollView) rootView, _chapterBinding, _introductionBinding, _roleBinding, _staffBinding, _tagBinding);
    }
    // id holds the top-level ID that was missing; for example, role_layout when the chapter and
    // introduction roots were both found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
