/*
 * Wraps a view tree the caller has already inflated, whose root must be a FrameLayout, and exposes
 * its close image and two text views as final fields. bind looks up each child by id in a fixed
 * order. It either builds the holder or throws, naming the first id it could not find.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class CloseDescNameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final TextView nameView;

  private CloseDescNameBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView closeView,
      @NonNull TextView descView, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.descView = descView;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Takes a view the caller already owns rather than inflating one. A root that is not a
   * FrameLayout fails the cast with ClassCastException, after all three lookups succeed.
   */
  @NonNull
  public static CloseDescNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = rootView.findViewById(id);
      if (descView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      return new CloseDescNameBinding((FrameLayout) rootView, closeView, descView, nameView);
    }
    // Reached only by a break, so id still holds the failed lookup. For example, a missing
    // desc_view gives a message ending in id/desc_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
