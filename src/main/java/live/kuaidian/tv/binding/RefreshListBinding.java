/*
 * Binds a list layout whose root is a SmoothRefreshLayout to its empty view and RecyclerView. bind
 * checks empty_view, then recycler_view. It throws a NullPointerException naming the first one it
 * cannot find, and otherwise returns a binding that holds the refresh layout and both children.
 */
package live.kuaidian.tv.binding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class RefreshListBinding implements ViewBinding {
  private final SmoothRefreshLayout rootView;

  public final EmptyView2 emptyView;

  public final RecyclerView recyclerView;

  private RefreshListBinding(SmoothRefreshLayout rootView, EmptyView2 emptyView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }

  @Override
  public SmoothRefreshLayout getRoot() {
    return rootView;
  }

  public static RefreshListBinding bind(View rootView) {
    int id;
    // A break carries the ID just tried to the error path below.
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

      // The root itself is the refresh layout, so rootView must be a SmoothRefreshLayout or the
      // cast throws ClassCastException.
      return new RefreshListBinding((SmoothRefreshLayout) rootView, emptyView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
