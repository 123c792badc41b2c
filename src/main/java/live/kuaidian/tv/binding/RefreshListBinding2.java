/*
 * Wraps a ConstraintLayout screen built around a pull-to-refresh list: a SmoothRefreshLayout, a
 * RecyclerView, an EmptyView2, a SkyStateButton, a FrameLayout under the toolbar id and a plain
 * background View. bind looks up all six by id, in alphabetical order of id. It builds the binding
 * only if each is found, and otherwise throws a NullPointerException naming the first absent id.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class RefreshListBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the close_view id, not an id matching the field name.
   */
  @NonNull
  public final SkyStateButton closeButton;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmoothRefreshLayout refreshLayout;

  /**
   * Found under the toolbar id but typed as FrameLayout, so the view carrying that id must be a
   * FrameLayout or a subclass of it.
   */
  @NonNull
  public final FrameLayout toolbarLayout;

  @NonNull
  public final View toolbarBackgroundView;

  /**
   * Stores the six views as given; bind supplies them only after every lookup returned non-null.
   */
  private RefreshListBinding2(@NonNull ConstraintLayout rootView,
      @NonNull SkyStateButton closeButton, @NonNull EmptyView2 emptyView,
      @NonNull RecyclerView recyclerView, @NonNull SmoothRefreshLayout refreshLayout,
      @NonNull FrameLayout toolbarLayout, @NonNull View toolbarBackgroundView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.toolbarLayout = toolbarLayout;
    this.toolbarBackgroundView = toolbarBackgroundView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshListBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.close_view;
      // The first lookup, so a layout with none of these views reports close_view.
      SkyStateButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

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

      // Because recycler_view is checked first, a layout missing both the list and the refresh
      // layout reports recycler_view.
      id = R.id.refresh_layout;
      SmoothRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      FrameLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_background_view;
      // Typed as plain View, so this lookup can fail only because the id is absent, never because
      // the view has the wrong type.
      View toolbarBackgroundView = rootView.findViewById(id);
      if (toolbarBackgroundView == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout throws ClassCastException
      // only after all six views were found.
      return new RefreshListBinding2((ConstraintLayout) rootView, closeButton, emptyView,
          recyclerView, refreshLayout, toolbarLayout, toolbarBackgroundView);
    }
    // Example: if toolbar_background_view is the only absent view, id holds
    // R.id.toolbar_background_view here and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
