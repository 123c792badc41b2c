/*
 * Binds an existing view, whose root must be a FrameLayout, to an AutoSpaceGridLayout and a
 * SimpleDraweeView found inside it, failing fast when either is missing.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.layout.AutoSpaceGridLayout;

public final class GridImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AutoSpaceGridLayout autoSpaceGridLayout;

  @NonNull
  public final SimpleDraweeView imageView;

  private GridImageBinding(@NonNull FrameLayout rootView,
      @NonNull AutoSpaceGridLayout autoSpaceGridLayout, @NonNull SimpleDraweeView imageView) {
    this.rootView = rootView;
    this.autoSpaceGridLayout = autoSpaceGridLayout;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The grid field is found under the XML ID grid_multi_image_layout rather than a name
      // matching the field, so renaming that ID in the layout means changing this line.
      id = R.id.grid_multi_image_layout;
      AutoSpaceGridLayout autoSpaceGridLayout = rootView.findViewById(id);
      if (autoSpaceGridLayout == null) {
        break missingId;
      }

      id = R.id.image_view;
      SimpleDraweeView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      return new GridImageBinding((FrameLayout) rootView, autoSpaceGridLayout, imageView);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the error
    // message shows the layout's ID rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
