package live.kuaidian.tv.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * Binds a layout whose root is a SmoothRefreshLayout holding an EmptyView2 and a RecyclerView. The
 * static bind method resolves both and throws with the name of the first one missing.
 */
public final class RefreshListBinding3 implements ViewBinding {
  @NonNull
  private final SmoothRefreshLayout rootView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  private RefreshListBinding3(@NonNull SmoothRefreshLayout rootView,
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
   * Checks empty_view before recycler_view, so the error names empty_view when both are absent.
   */
  @NonNull
  public static RefreshListBinding3 bind(@NonNull View rootView) {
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

      // The root must itself be the SmoothRefreshLayout; the cast throws ClassCastException
      // otherwise, after both children are found.
      return new RefreshListBinding3((SmoothRefreshLayout) rootView, emptyView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
