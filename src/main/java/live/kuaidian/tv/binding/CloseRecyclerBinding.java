/*
 * Binds a layout whose root is a FrameLayout to two children found under that root: a close image
 * and a RecyclerView. bind looks the children up in that order. At the first child that is absent
 * it throws a NullPointerException naming that ID's resource. Otherwise it returns a binding that
 * holds the root and both children.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class CloseRecyclerBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final AppCompatImageView closeView;

  public final RecyclerView recyclerView;

  private CloseRecyclerBinding(FrameLayout rootView, AppCompatImageView closeView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.recyclerView = recyclerView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static CloseRecyclerBinding bind(View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the shared error path below, with
    // id still holding the ID that was not found.
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new CloseRecyclerBinding((FrameLayout) rootView, closeView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
