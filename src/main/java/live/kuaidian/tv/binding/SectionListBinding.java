/*
 * Binds a refreshable list layout that adds an included section view to the empty view and
 * recycler. bind finds each child under the SmoothRefreshLayout root, then hands the section view
 * to CollectionDetailDiscussSectionBinding.bind, so the binding holds a nested binding rather than
 * a plain view. A missing view at this level raises a NullPointerException naming its id.
 */
package live.kuaidian.tv.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class SectionListBinding implements ViewBinding {
  @NonNull
  private final SmoothRefreshLayout rootView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CollectionDetailDiscussSectionBinding sectionView;

  private SectionListBinding(@NonNull SmoothRefreshLayout rootView,
      @NonNull EmptyView2 emptyView, @NonNull RecyclerView recyclerView,
      @NonNull CollectionDetailDiscussSectionBinding sectionView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.sectionView = sectionView;
  }

  @Override
  @NonNull
  public SmoothRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.section_view;
      View sectionView = rootView.findViewById(id);
      // This check covers only the section container itself; any checks of views inside it happen
      // within the nested bind call, not against this method's id.
      if (sectionView == null) {
        break missingId;
      }
      CollectionDetailDiscussSectionBinding binding_sectionView = CollectionDetailDiscussSectionBinding.bind(sectionView);

      // sectionView holds the nested binding rather than the raw View, so callers reach the
      // section's children through it.
      return new SectionListBinding((SmoothRefreshLayout) rootView, emptyView, recyclerView,
          binding_sectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
