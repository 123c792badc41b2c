/*
 * Binds a titled list layout rooted in a FrameLayout to its RecyclerView, its title text and the
 * LinearLayout with ID window_inset_layout. bind resolves them in that order. It throws a
 * NullPointerException naming the first one it cannot find, and otherwise returns a binding with
 * the root and all three children.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class TitledListBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView recyclerView;

  public final TextView titleView;

  public final LinearLayout windowInsetLayout;

  private TitledListBinding(FrameLayout rootView, RecyclerView recyclerView, TextView titleView,
      LinearLayout windowInsetLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
    this.windowInsetLayout = windowInsetLayout;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static TitledListBinding bind(View rootView) {
    int id;
    // A break carries the current id to the error path. If only window_inset_layout is missing,
    // both earlier lookups succeed and the message names window_inset_layout.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.window_inset_layout;
      LinearLayout windowInsetLayout = rootView.findViewById(id);
      if (windowInsetLayout == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new TitledListBinding((FrameLayout) rootView, recyclerView, titleView,
          windowInsetLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
