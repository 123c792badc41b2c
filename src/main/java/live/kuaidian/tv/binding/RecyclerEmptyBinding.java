/*
 * Wraps an inflated list screen whose root is a SmoothRefreshLayout holding an EmptyView2 and a
 * RecyclerView. bind finds both children and fails fast, naming the first missing one.
 */
package live.kuaidian.tv.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class RecyclerEmptyBinding implements ViewBinding {
  @NonNull
  private final SmoothRefreshLayout rootView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerEmptyBinding(@NonNull SmoothRefreshLayout rootView,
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

  @NonNull
  public static RecyclerEmptyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // empty_view is checked before recycler_view, so when both are absent the exception names
      // empty_view.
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

      // The root cast happens only after both children are found; a root of another type throws
      // ClassCastException here rather than a NullPointerException.
      return new RecyclerEmptyBinding((SmoothRefreshLayout) rootView, emptyView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
