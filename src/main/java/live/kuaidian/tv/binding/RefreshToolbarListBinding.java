package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * Binds a ConstraintLayout root that holds a toolbar with a title text view, a
 * SmoothRefreshLayout, a RecyclerView and an EmptyView2. All five are looked up by ID under the
 * root. The static bind method returns a binding only when each one exists; otherwise it throws
 * with the resource name of the first missing view. getRoot returns the root passed to bind.
 */
public final class RefreshToolbarListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Here the refresh layout is a child found by ID, not the root as in the binding whose root is a
   * SmoothRefreshLayout.
   */
  @NonNull
  public final SmoothRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private RefreshToolbarListBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyView2 emptyView, @NonNull RecyclerView recyclerView,
      @NonNull SmoothRefreshLayout refreshLayout, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Searches the whole subtree for each view in field order; the recycler view and empty view need
   * not be direct children of the root or of the refresh layout. For example, if toolbar and
   * toolbar_title are both missing, only toolbar is reported.
   */
  @NonNull
  public static RefreshToolbarListBinding bind(@NonNull View rootView) {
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

      id = R.id.refresh_layout;
      SmoothRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout only after all five lookups succeed.
      return new RefreshToolbarListBinding((ConstraintLayout) rootView, emptyView, recyclerView,
          refreshLayout, toolbar, toolbarTitle);
    }
    // Names the view that was missing via the root's resources before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
