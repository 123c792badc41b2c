/*
 * Pairs a SmoothRefreshLayout root with its empty-state view and its list. bind finds both by id
 * and returns them in a holder, or throws NullPointerException naming the first one missing.
 */
package live.kuaidian.tv.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class RefreshEmptyBinding implements ViewBinding {
  @NonNull
  private final SmoothRefreshLayout rootView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  private RefreshEmptyBinding(@NonNull SmoothRefreshLayout rootView,
      @NonNull EmptyView2 emptyView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public SmoothRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * empty_view is checked before recycler_view, so if both are absent the error names empty_view.
   */
  @NonNull
  public static RefreshEmptyBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.empty_view;
      // The assignment casts to EmptyView2, so a view with this id but another type throws
      // ClassCastException instead of reaching the null check.
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must itself be a SmoothRefreshLayout; otherwise this cast throws
      // ClassCastException after both lookups pass.
      return new RefreshEmptyBinding((SmoothRefreshLayout) rootView, emptyView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
