/*
 * Inflates item_role_detail_photo, a CardFrameLayout root with one SimpleDraweeView child, and
 * holds both; inflate is the only way to create an instance.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.cardlayout.CardFrameLayout;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_role_detail_photo layout file.
 */
public final class RoleDetailPhotoBinding implements ViewBinding {
  @NonNull
  private final CardFrameLayout root;

  @NonNull
  public final SimpleDraweeView imageView;

  private RoleDetailPhotoBinding(@NonNull CardFrameLayout root,
      @NonNull SimpleDraweeView imageView) {
    this.root = root;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public CardFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoleDetailPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // attachToRoot is false, so the returned root is unattached and parent, if given, supplies
    // only layout params.
    View view = inflater.inflate(R.layout.item_role_detail_photo, parent, false);
    int id;
    missingId: {
      id = R.id.image_view;
      SimpleDraweeView imageView = view.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      return new RoleDetailPhotoBinding((CardFrameLayout) view, imageView);
    }
    // Reached only if image_view is absent; getResourceName turns R.id.image_view into its full
    // resource name for the exception message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
