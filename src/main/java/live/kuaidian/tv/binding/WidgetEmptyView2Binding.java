/*
 * Inflates widget_empty_view2 directly into a required parent and binds three ViewStubs for the
 * empty, error and loading states, found under that parent. The parent becomes the binding's root,
 * because the layout's views are added to it rather than returned as a standalone root. The first
 * missing stub aborts with a NullPointerException naming its id.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class WidgetEmptyView2Binding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ViewStub emptyViewStub;

  @NonNull
  public final ViewStub errorViewStub;

  @NonNull
  public final ViewStub loadingViewStub;

  private WidgetEmptyView2Binding(@NonNull View rootView, @NonNull ViewStub emptyViewStub,
      @NonNull ViewStub errorViewStub, @NonNull ViewStub loadingViewStub) {
    this.rootView = rootView;
    this.emptyViewStub = emptyViewStub;
    this.errorViewStub = errorViewStub;
    this.loadingViewStub = loadingViewStub;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEmptyView2Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The two-argument inflate with a non-null parent attaches the inflated views to it, so the
    // return value is not needed. Calling this again on the same parent adds another copy of the
    // layout.
    inflater.inflate(R.layout.widget_empty_view2, parent);
    int id;
    missingId: {
      // The search covers all of parent, so any earlier descendant of parent with the same id
      // would be matched first.
      ViewStub emptyViewStub = parent.findViewById(R.id.empty_view_stub);
      if (emptyViewStub == null) {
        id = R.id.empty_view_stub;
        break missingId;
      }

      ViewStub errorViewStub = parent.findViewById(R.id.error_view_stub);
      if (errorViewStub == null) {
        id = R.id.error_view_stub;
        break missingId;
      }

      ViewStub loadingViewStub = parent.findViewById(R.id.loading_view_stub);
      if (loadingViewStub == null) {
        id = R.id.loading_view_stub;
        break missingId;
      }

      // parent is passed as the root, so getRoot returns the caller's container.
      return new WidgetEmptyView2Binding(parent, emptyViewStub, errorViewStub, loadingViewStub);
    }
    String missingId = parent.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
