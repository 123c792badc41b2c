/*
 * Binds an existing ConstraintLayout-rooted view to a toolbar with its title, a
 * SmoothRefreshLayout, a RecyclerView and an EmptyView2. bind looks up five IDs in order and
 * returns a binding holding all of them, or throws as soon as one is absent. getRoot returns the
 * ConstraintLayout for attaching to a parent or activity.
 */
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

public final class ToolbarRefreshBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmoothRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarRefreshBinding(@NonNull ConstraintLayout rootView,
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

  @NonNull
  public static ToolbarRefreshBinding bind(@NonNull View rootView) {
    // The labelled block lets each failed lookup jump straight to the shared error path with id
    // still set to the failing ID. A successful pass returns from inside the block and never
    // reaches that path.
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

      return new ToolbarRefreshBinding((ConstraintLayout) rootView, emptyView, recyclerView,
          refreshLayout, toolbar, toolbarTitle);
    }
    // For example, if only toolbar_title is missing, the first four lookups succeed and id is
    // R.id.toolbar_title at the break, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
